/*
 * Plays a music file and records the microphone at the same time, each on its own worker thread
 * started by the constructor. BgmPlayer pulls compressed samples through MediaExtractor and
 * MediaCodec, widens them to 16-bit stereo, can cancel centre-panned audio, and writes the PCM to
 * an AudioTrack. VocalRecorder reads an AudioRecord at the music's sample rate. The public methods
 * do not touch decoder or writer state directly: they set volatile flags or an atomic seek target
 * that the worker loops poll on every pass. After startRecording supplies WavFileWriters, both
 * loops also copy their PCM to file, and every completion, error or end-of-playback event reaches
 * the Listener on the main thread through CallbackDispatcher.
 */
package cos.mos.youtubeplayer.record.mix;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import cos.mos.youtubeplayer.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * MediaCodec + AudioRecord + AudioTrack based implementation.
 */
public class KaraokeEngine {
    private final VocalRecorder vocalRecorder;
    private final BgmPlayer bgmPlayer;

    private Context context;
    private final Thread bgmThread;
    private final Thread vocalThread;
    private final CallbackDispatcher dispatcher;

    /**
     * Opens the decoder and the microphone, then starts both loops at once, so music plays as soon
     * as construction returns. The recorder gets the decoder's sample rate so that the two streams
     * line up sample for sample. An IOException from opening the file, or a RuntimeException for
     * more than two channels or an unusable microphone, leaves no thread started; after a
     * microphone failure the music's track, decoder and extractor are released.
     */
    public KaraokeEngine(Context context, Listener listener, String musicPath) throws IOException {
        this.context = context;

        this.dispatcher = new CallbackDispatcher(listener);
        this.bgmPlayer = new BgmPlayer(musicPath, dispatcher);
        try {
            this.vocalRecorder = new VocalRecorder(bgmPlayer.sampleRate, dispatcher);
        } catch (RuntimeException e) {
            bgmPlayer.audioTrack.release();
            bgmPlayer.codec.release();
            bgmPlayer.extractor.release();
            throw e;
        }
        this.bgmThread = new Thread(bgmPlayer);
        this.bgmThread.start();
        this.vocalThread = new Thread(vocalRecorder);
        this.vocalThread.start();
    }

    /**
     * Reports the timestamp of the most recently queued input sample, which runs ahead of what the
     * AudioTrack is sounding.
     */
    public long getBgmPosition() {
        return bgmPlayer.positionUs.get();
    }

    public long getBgmDuration() {
        return bgmPlayer.durationUs.get();
    }

    /**
     * Only stores the request. The BGM thread applies it at the top of its next pass, and a later
     * call made before then replaces an earlier one.
     */
    public void seekBgm(long timeUs) {
        bgmPlayer.seekTarget.set(timeUs);
    }

    /**
     * Takes effect from the next decoded buffer on the BGM thread.
     */
    public void setVocalCancel(boolean b) {
        bgmPlayer.vocalCancel = b;
    }

    /**
     * Pausing the AudioTrack here is what halts the BGM loop, because that loop checks the track's
     * play state. The vocal side only sets a flag that its loop honours once a writer exists, so
     * before startRecording the request stays pending.
     */
    public void pause() {
        bgmPlayer.audioTrack.pause();
        vocalRecorder.pauseRequested = true;
    }

    /**
     * Resuming the track lets the BGM loop decode again. The vocal resume request, like pause,
     * waits until a writer is set.
     */
    public void play() {
        bgmPlayer.audioTrack.play();
        vocalRecorder.resumeRequested = true;
    }

    public void setKeepPlayingAtEnd(boolean b) {
        bgmPlayer.keepPlayingAtEnd = b;
    }

    public void setListener(Listener listener) {
        dispatcher.setListener(listener);
    }

    /**
     * Each writer is assigned before its request flag, because each worker uses the writer as soon
     * as it sees the flag. Both files take the BGM sample rate as read at this moment. Writer
     * completion or failure is routed through the dispatcher, so the listener hears about it on
     * the main thread.
     */
    public void startRecording(String bgmPath, String vocalPath) {
        bgmPlayer.writer = new WavFileWriter(bgmPath, new WavFileWriter.Listener() {
            @Override
            public void onError(Throwable error) {
                Logger.warn("Karaoke", "BGM Record Error", error);
                dispatcher.onBgmError(error);
            }

            @Override
            public void onFinished() {
                Logger.debug("Karaoke", "BGM Record Complete");
                dispatcher.onBgmComplete();
            }
        }, bgmPlayer.sampleRate);
        bgmPlayer.recordRequested = true;

        vocalRecorder.writer = new WavFileWriter(vocalPath, new WavFileWriter.Listener() {
            @Override
            public void onError(Throwable error) {
                Logger.warn("Karaoke", "Vocal Record Error", error);
                dispatcher.onVocalError(error);
            }

            @Override
            public void onFinished() {
                Logger.debug("Karaoke", "Vocal Record Complete");
                dispatcher.onVocalComplete();
            }
        }, bgmPlayer.sampleRate);
        vocalRecorder.startRequested = true;
    }

    /**
     * Each worker calls finish on its own writer during its next pass, so the files complete
     * asynchronously and completion arrives through the listener.
     */
    public void stopRecording() {
        bgmPlayer.stopRecordRequested = true;
        vocalRecorder.stopRequested = true;
    }

    /**
     * Blocks the caller until both loops have exited and released the codec, extractor, AudioTrack
     * and AudioRecord. A recording still active at that point is closed with stop(true) rather
     * than finish.
     */
    public void stop() throws InterruptedException {
        bgmPlayer.audioTrack.pause();
        bgmPlayer.stopRequested = true;
        vocalRecorder.stopped = true;
        bgmThread.join();
        vocalThread.join();
    }

    /**
     * Forwards each worker-thread event to the main looper. The listener is read when the posted
     * runnable runs, not when the event happens, so setListener(null) drops callbacks that are
     * still queued.
     */
    private static class CallbackDispatcher implements Listener {
        private final Handler handler;
        private Listener listener;

        CallbackDispatcher(Listener listener) {
            this.handler = new Handler(Looper.getMainLooper());
            this.listener = listener;
        }

        private void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onVocalError(final Throwable error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVocalError(error);
                    }
                }
            });
        }

        @Override
        public void onBgmError(final Throwable error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBgmError(error);
                    }
                }
            });
        }

        @Override
        public void onVocalComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVocalComplete();
                    }
                }
            });
        }

        @Override
        public void onBgmComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBgmComplete();
                    }
                }
            });
        }

        @Override
        public void onPlaybackEnded() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPlaybackEnded();
                    }
                }
            });
        }
    }

    /**
     * Owns the extractor, decoder and AudioTrack and drives them from its run loop. The exception
     * is pause and play on the track, which the engine calls from the caller's thread.
     */
    private static class BgmPlayer implements Runnable {
        /**
         * Wait in microseconds for each dequeueInputBuffer and dequeueOutputBuffer call, so no
         * pass blocks for long and the request flags are rechecked often.
         */
        private static final long TIMEOUT_US = 1000;
        private final AudioTrack audioTrack;
        private final MediaCodec codec;
        private final MediaExtractor extractor;
        private final int channelCount;
        private final Listener listener;

        /**
         * Volatile because the caller's thread reads it when creating the recorder and writers,
         * and an output format change can rewrite it on the worker thread.
         */
        private volatile int sampleRate;
        private ByteBuffer[] inputBuffers;
        private ByteBuffer[] outputBuffers;
        private MediaCodec.BufferInfo bufferInfo;
        private int outputIndex;

        /**
         * A value of -1 means no seek is pending; any other value is a target in microseconds that
         * applySeekRequest consumes.
         */
        private AtomicLong seekTarget = new AtomicLong(-1);
        private AtomicLong durationUs = new AtomicLong(0);
        private AtomicLong positionUs = new AtomicLong(0);

        private volatile boolean vocalCancel = false;
        private volatile boolean stopRequested = false;
        private WavFileWriter writer = null;
        /**
         * Read and written only by the BGM thread; other threads change it through the volatile
         * request flags below.
         */
        private boolean recording = false;
        private volatile boolean recordRequested = false;
        private volatile boolean stopRecordRequested = false;
        private volatile boolean keepPlayingAtEnd = false;

        /**
         * Only track 0 is decoded, even when the file has more. The AudioTrack is always opened as
         * 16-bit stereo, which is why run widens mono buffers. The track is started here so that
         * the first decoded buffer plays without a further call.
         */
        BgmPlayer(String musicPath, Listener listener) throws IOException {
            this.listener = listener;
            extractor = new MediaExtractor();
            extractor.setDataSource(musicPath);
            int trackCount = extractor.getTrackCount();
            extractor.selectTrack(0);
            if (trackCount > 1) {
                Logger.warn("Karaoke", "more than one track in file.");
            }
            MediaFormat format = extractor.getTrackFormat(0);
            durationUs.set(format.getLong(MediaFormat.KEY_DURATION));
            positionUs.set(0L);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (channelCount > 2) {
                throw new RuntimeException("music has more than 2 channels.");
            }
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            audioTrack.play();
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void run() {
            // The buffer arrays are fetched on the worker thread and fetched again after every
            // seek.
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            bufferInfo = new MediaCodec.BufferInfo();
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            byte[] outBuffer = null;
            while (!stopRequested) {
                applySeekRequest();
                updateRecordState();
                // Seeks and record requests are still applied while paused, so a seek issued
                // during a pause takes effect before playback resumes.
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                    Thread.yield();
                    continue;
                }
                queueInput();

                ByteBuffer buffer = dequeueOutput();
                if (buffer == null) {
                    continue;
                }

                boolean inputEnded = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                int outLen = bufferInfo.size;
                // Mono output is widened to stereo in place, so the byte array must hold twice the
                // decoded size: 1024 decoded bytes become 2048.
                if (channelCount == 1) {
                    outLen *= 2;
                }
                if (outBuffer == null || outBuffer.length < outLen) {
                    outBuffer = new byte[outLen];
                }
                buffer.get(outBuffer, 0, bufferInfo.size);
                // The ShortBuffer uses the codec buffer's byte order, so samples are read exactly
                // as the decoder produced them.
                ShortBuffer sb = ByteBuffer.wrap(outBuffer).order(buffer.order()).asShortBuffer();

                // The codec buffer is handed back as soon as its bytes are copied, before the
                // slower processing and writes.
                releaseOutput(buffer);

                if (channelCount == 1) {
                    // Works from the last sample downwards, so each mono sample is read before the
                    // widened copies of later samples can overwrite its slot.
                    for (int j = bufferInfo.size / 2 - 1; j >= 0; --j) {
                        sb.put(j * 2, sb.get(j));
                        sb.put((j * 2) + 1, sb.get(j));
                    }
                }


                // Subtracts right from left, so anything mixed equally into both channels, such as
                // a centred voice, cancels out. For example, L=1000 and R=900 give 100 on both
                // channels, while L=30000 and R=-10000 give 40000, which is clamped to 32767. The
                // result is the same signal in both channels.
                if (vocalCancel) {
                    for (int i = sb.position(); i < sb.limit(); i += 2) {
                        int c = sb.get(i) - sb.get(i + 1);
                        if (c > 32767) {
                            c = 32767;
                        }
                        if (c < -32768) {
                            c = -32768;
                        }
                        sb.put(i, (short) c);
                        sb.put(i + 1, (short) c);
                    }
                }

                // Example: 70000 bytes go out as 32768, 32768 and 4464. The same chunks are copied
                // to the writer only while recording, so the file matches what was played,
                // including vocal cancel.
                int written = 0;
                while (outLen > 0) {
                    // at most 32768 bytes per write()
                    int chunk = Math.min(outLen, 32768);
                    audioTrack.write(outBuffer, written, chunk);
                    if (recording) {
                        writer.write(outBuffer, written, chunk);
                    }
                    outLen -= chunk;
                    written += chunk;
                }
                // At end of stream the listener is told, the decoder rewinds to the start, and the
                // track pauses unless keepPlayingAtEnd is set, in which case the song loops.
                if (inputEnded) {
                    listener.onPlaybackEnded();
                    seekTo(0L);
                    if (!keepPlayingAtEnd) {
                        audioTrack.pause();
                    }
                }
            }
            // A recording still open when the loop exits is closed here. Only after that are the
            // resources released, all on this thread.
            if (recording) {
                writer.stop(true);
            }
            audioTrack.release();
            codec.stop();
            codec.release();
            extractor.release();
            Logger.debug("Karaoke", "Thread finished.");
        }

        /**
         * If a start and a stop arrive in the same pass, start is applied first, so recording ends
         * at once and the writer is finished.
         */
        private void updateRecordState() {
            if (recordRequested) {
                recordRequested = false;
                recording = true;
            }
            if (stopRecordRequested) {
                if (writer != null) {
                    writer.finish();
                }
                stopRecordRequested = false;
                recording = false;
            }
        }

        /**
         * The compare-and-set loop takes the latest target and resets it to -1 in one step, so a
         * seek posted between the read and the reset is not lost. If the value read back is -1,
         * nothing is done.
         */
        private void applySeekRequest() {
            long seekTime = seekTarget.get();
            if (seekTime == -1) {
                return;
            }
            while (!seekTarget.compareAndSet(seekTime, -1)) {
                seekTime = seekTarget.get();
            }
            if (seekTime == -1) {
                return;
            }

            seekTo(seekTime);
        }

        /**
         * Lands on the nearest sync sample, which may be earlier than seekTime. positionUs reports
         * the requested time until the next queued sample overwrites it. Flushing both the codec
         * and the track discards audio decoded before the jump, and the buffer arrays are fetched
         * again afterwards.
         */
        private void seekTo(long seekTime) {
            positionUs.set(seekTime);
            extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            codec.flush();
            audioTrack.flush();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        }

        private void releaseOutput(ByteBuffer buffer) {
            buffer.clear();
            codec.releaseOutputBuffer(outputIndex, false);
        }

        /**
         * Returns the decoded buffer, or null for the informational results, in which case run
         * simply loops again. Flags are cleared first so that an end-of-stream flag from an
         * earlier call is not mistaken for the current one.
         */
        private ByteBuffer dequeueOutput() {
            ByteBuffer buffer = null;
            bufferInfo.flags = 0;
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                    Log.d("Karaoke", "BufferChanged");
                    outputBuffers = codec.getOutputBuffers();
                    break;
                }
                // A new output rate is stored in sampleRate and applied to the track's playback
                // rate.
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                    MediaFormat outFormat = codec.getOutputFormat();
                    Log.d("OutputFormat", outFormat.toString());
                    int newSampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (newSampleRate != sampleRate) {
                        Logger.warn("Karaoke", "SampleRate Changed: old:" + sampleRate + " New: " + newSampleRate);
                        sampleRate = newSampleRate;
                    }
                    audioTrack.setPlaybackRate(outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    break;
                }
                case MediaCodec.INFO_TRY_AGAIN_LATER: {
                    Log.d("Karaoke", "TRY AGAIN");
                    break;
                }
                default:
                    buffer = outputBuffers[outputIndex];
                    if (bufferInfo.size > 0) {
                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);
                    }
                    break;
            }
            return buffer;
        }

        /**
         * Feeds one compressed sample per call. A negative size from readSampleData means the
         * extractor is exhausted, so an empty end-of-stream buffer is queued; it later shows up as
         * BUFFER_FLAG_END_OF_STREAM in run.
         */
        private void queueInput() {
            int inIx = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIx != -1) {
                ByteBuffer inBuffer = inputBuffers[inIx];
                inBuffer.clear();

                long sampleTime = extractor.getSampleTime();
                positionUs.set(sampleTime);
                int sampleSize = extractor.readSampleData(inBuffer, 0);

                if (sampleSize < 0) {
                    Log.d("Karaoke", "Input Ended");
                    codec.queueInputBuffer(inIx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    codec.queueInputBuffer(inIx, 0, sampleSize, sampleTime, 0);
                    extractor.advance();
                }
            } else {
                Logger.debug("Karaoke", "No input buffer is available.");
            }
        }
    }

    /**
     * Captures 16-bit microphone audio at the BGM sample rate and, while recording, writes it as
     * interleaved stereo.
     */
    private static class VocalRecorder implements Runnable {
        private final Listener listener;

        boolean monoInput = false;

        AudioRecord audioRecord;
        private int bufferSize;

        private volatile boolean stopped;
        private volatile boolean startRequested;
        private volatile boolean stopRequested;
        private volatile boolean pauseRequested = false;
        private boolean recording;
        private volatile boolean resumeRequested = false;

        WavFileWriter writer;

        /**
         * Stereo capture is tried first. If that AudioRecord does not initialise, mono is used and
         * run duplicates each sample into both channels. Capture starts here, and a failed start
         * is reported to the listener rather than thrown.
         */
        VocalRecorder(int sampleRate, Listener listener) {
            this.listener = listener;
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.DEFAULT,
                        sampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
                monoInput = true;
                Logger.debug("Karaoke", "Record Stereo is not supported.");
            }
            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                throw new RuntimeException("can not initialize AudioRecord.");
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Logger.warn("Karaoke", "AudioRecord is not recording.");
                listener.onVocalError(new RuntimeException("call startRecording of AudioRecord failed."));
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            short[] buffer;
            byte[] outBuffer;
            // bufferSize is in bytes. In stereo the short array holds exactly bufferSize bytes. In
            // mono it is twice as long as one read, so each sample can be duplicated in place:
            // with bufferSize 4096, a read of 2048 shorts grows to 4096 shorts, or 8192 bytes.
            if (monoInput) {
                buffer = new short[bufferSize];
                outBuffer = new byte[bufferSize * 2];
            } else {
                buffer = new short[bufferSize / 2];
                outBuffer = new byte[bufferSize];
            }
            // Little-endian packing matches the byte order of 16-bit PCM WAV data.
            ShortBuffer sb = ByteBuffer.wrap(outBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            while (!stopped) {
                if (startRequested) {
                    recording = true;
                    startRequested = false;
                }
                if (stopRequested) {
                    recording = false;
                    stopRequested = false;
                    if (writer != null) {
                        writer.finish();
                        writer = null;
                    }
                }
                // Pause and resume requests wait while no writer is set, so they apply only between
                // startRecording and stopRecording.
                if (pauseRequested) {
                    if (writer != null) {
                        recording = false;
                        pauseRequested = false;
                    }
                }
                if (resumeRequested) {
                    if (writer != null) {
                        recording = true;
                        resumeRequested = false;
                    }
                }
                // The microphone is read on every pass, even when not recording, and those samples
                // are dropped. This keeps capture drained, and the blocking read also paces the
                // loop.
                int read = audioRecord.read(buffer, 0, bufferSize / 2);
                if (!recording) {
                    continue;
                }
                if (read < 0) {
                    Logger.warn("Karaoke", "AudioRecord Read Error: " + read);
                    listener.onVocalError(new RuntimeException("AudioRecord Read Error: " + read));
                    continue;
                }
                if (monoInput) {
                    // Runs from the top down so that buffer[i] is copied before positions 2i and
                    // 2i+1 overwrite it.
                    for (int i = bufferSize / 2 - 1; i >= 0; --i) {
                        buffer[i * 2] = buffer[i];
                        buffer[i * 2 + 1] = buffer[i];
                    }
                }
                sb.clear();
                sb.put(buffer);
                writer.write(outBuffer, 0, outBuffer.length);
            }
            if (recording) {
                writer.stop(true);
            }
            audioRecord.release();
        }
    }

    /**
     * Callbacks arrive on the main thread. onPlaybackEnded fires each time the music reaches its
     * end, whether or not it then loops.
     */
    public interface Listener {
        void onVocalComplete();

        void onVocalError(Throwable error);

        void onBgmComplete();

        void onBgmError(Throwable error);

        void onPlaybackEnded();
    }
}
