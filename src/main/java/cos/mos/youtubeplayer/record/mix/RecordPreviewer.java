/*
 * Plays a live preview of a vocal WAV mixed over a background-music WAV through an AudioTrack,
 * while volumes, vocal delay and seek position change during playback. The constructor starts
 * PreviewThread at once. That thread opens one SimpleWavReader per file, creates a 16-bit stereo
 * streaming track and loops: it takes one block from each reader, scales and sums them and writes
 * the mix. Public methods run on the caller's thread and only set volatile fields, the pendingSeek
 * slot or the track's play state, which the loop reads on its next pass. Listener calls are posted
 * to the main looper by MainThreadListener.
 */
package cos.mos.youtubeplayer.record.mix;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import cos.mos.youtubeplayer.utils.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordPreviewer {
    private final PreviewThread previewThread;
    private String vocalPath;
    private String bgmPath;
    private PreviewListener listener;
    /**
     * Once set by stop, the loop ends and the thread releases the track and stops both readers;
     * nothing sets it back to false.
     */
    private volatile boolean stopped = false;
    private volatile float vocalVolume = 1;
    private volatile float bgmVolume = 1;
    private volatile int vocalDelayMs;
    /**
     * Holds the latest requested seek in milliseconds, or -1 when none is pending. A later seekTo
     * overwrites an earlier one that has not been applied yet.
     */
    private AtomicInteger pendingSeek = new AtomicInteger(-1);


    public RecordPreviewer(String vocalPath, String bgmPath, PreviewListener originalListener) {
        this.vocalPath = vocalPath;
        this.bgmPath = bgmPath;
        this.listener = new MainThreadListener(originalListener);
        previewThread = new PreviewThread();
        previewThread.start();
    }

    public void setVocalVolume(float volume) {
        this.vocalVolume = volume;
    }

    public void setBgmVolume(float volume) {
        this.bgmVolume = volume;
    }

    public void setVocalDelay(int ms) {
        this.vocalDelayMs = ms;
    }

    /**
     * Before the worker has created the track, play, pause and stop do nothing to playback.
     */
    public void play() {
        if(previewThread.track != null) previewThread.track.play();
    }

    public void pause() {
        if(previewThread.track != null) previewThread.track.pause();
    }

    public int getDuration() {
        return previewThread.getDurationMs();
    }

    public int getPosition() {
        return previewThread.getPositionMs();
    }

    /**
     * Only records the target; applyPendingSeek performs it on the preview thread, so reader seeks
     * are issued from that thread alone.
     */
    public void seekTo(int ms) {
        pendingSeek.set(ms);
    }

    public void stop() {
        if(previewThread.track != null) previewThread.track.pause();
        stopped = true;
    }

    private class PreviewThread extends Thread {
        SimpleWavReader vocalReader;
        SimpleWavReader bgmReader;
        private volatile AudioTrack track = null;

        @Override
        public void run() {
            // openReaders has already reported any failure to the listener.
            if(!openReaders()) return;

            if(vocalReader.getSampleRate() != bgmReader.getSampleRate()) {
                listener.onError(new RuntimeException("Vocal and bgm sample rate mismatch."));
                bgmReader.stop();
                vocalReader.stop();
                return;
            }

            durationMs = bgmReader.getDurationMs();
            listener.onStarted();

            // In stream mode, track.write blocks until the data is queued, which paces this loop
            // to playback speed.
            int bufferSize = AudioTrack.getMinBufferSize(vocalReader.getSampleRate(),
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);

            Logger.debug("RecordPreviewer", "buffer size " + bufferSize);

            track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    vocalReader.getSampleRate(),
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            track.play();

            byte[] bgmBlock = new byte[SimpleWavReader.BUFFER_SIZE];
            byte[] vocalBlock = new byte[SimpleWavReader.BUFFER_SIZE];
            ShortBuffer bgmShorts = ByteBuffer.wrap(bgmBlock).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            ShortBuffer vocalShorts = ByteBuffer.wrap(vocalBlock).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            // One bgm block as shorts: 16384 bytes give 8192 samples.
            short[] mixed = new short[bgmBlock.length / 2];

            // Remembers the delay last applied, so a change made by setVocalDelay can be detected
            // and turned into a vocal seek.
            int oldVocalDelay = vocalDelayMs;
            while(!stopped) {
                // The volumes are read once per pass, so every sample in a block uses the same
                // values.
                float currentBgmVolume = bgmVolume;
                float currentVocalVolume = vocalVolume;

                applyPendingSeek();
                // While paused or stopped the loop spins with yield, still applying seeks, until
                // play() changes the state.
                if(track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED ||
                        track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                    Thread.yield();
                    continue;
                }

                int bytesBgm = bgmReader.readBlock(bgmBlock);
                int shortsBgm = bytesBgm / 2;
                int bytesVocal = vocalReader.readBlock(vocalBlock);
                int shortsVocal = bytesVocal / 2;

                // A reader whose requested block is not loaded yet returns SEEKING. Nothing is
                // advanced in that case, so the next pass retries the same blocks.
                if(bytesBgm == SimpleWavReader.SEEKING || bytesVocal == SimpleWavReader.SEEKING) {
                    continue;
                }

                // A new delay moves the vocal relative to the bgm's current position. For example,
                // bgm at 5000 ms with a 200 ms delay seeks the vocal to 4800 ms.
                if(oldVocalDelay != vocalDelayMs) {
                    oldVocalDelay = vocalDelayMs;
                    Logger.debug("VocalDelay", "Vocal Delay Change Seek: " + (bgmReader.getPositionMs() - oldVocalDelay));
                    vocalReader.seekToMs(bgmReader.getPositionMs() - oldVocalDelay);
                } else {
                    vocalReader.requestBlock();
                }

                // Taken before requestBlock advances the bgm, so it reports the position of the
                // block about to be written.
                positionMs = bgmReader.getPositionMs();
                if(bytesBgm > 0) {
                    // readBlock has already copied the block into bgmBlock, so the reader thread
                    // may start loading the next one while this one is mixed.
                    bgmReader.requestBlock();
                    ((Buffer) bgmShorts).position(0);
                    ((Buffer) bgmShorts).limit(shortsBgm);
                    bgmShorts.get(mixed, 0, shortsBgm);

                    for (int i = 0; i < shortsBgm; i++) {
                        // The compound assignment narrows the float product back to short.
                        mixed[i] *= currentBgmVolume;
                    }

                    if(bytesVocal > 0) {
                        ((Buffer) vocalShorts).position(0);
                        ((Buffer) vocalShorts).limit(shortsVocal);
                        // Only the overlap is mixed; where the vocal block is shorter, the bgm
                        // plays alone.
                        for (int i = 0; i < shortsVocal && i < shortsBgm; i++) {
                            short vocal = (short) (vocalShorts.get(i) * currentVocalVolume);
                            int value = mixed[i] + vocal;
                            if (value > 32767) value = 32767;
                            if (value < -32768) value = -32768;

                            mixed[i] = (short) value;
                        }
                    }

                    track.write(mixed, 0, shortsBgm);

                } else if(bytesBgm == -1) {
                    Logger.debug("RecordPreview", "EOF");
                    bgmReader.seekToMs(0);
                    Logger.debug("RecordPreview", "EOF SEEK " + -oldVocalDelay);
                    vocalReader.seekToMs(0 - oldVocalDelay);
                    track.stop();
                    listener.onStateChanged(false);
                }
            }
            // Reached only after stop(); the track is released and both reader threads are
            // stopped.
            track.release();
            bgmReader.stop();
            vocalReader.stop();
            track = null;
        }

        /**
         * Takes the pending seek and resets the slot to -1 in one atomic step. If a newer seekTo
         * lands between the get and the compareAndSet, the loop picks up that newer value, so each
         * request is applied at most once and the latest one wins.
         */
        private void applyPendingSeek() {
            int newPosition = pendingSeek.get();
            if(newPosition == -1) return;

            while (!pendingSeek.compareAndSet(newPosition, -1)) {
                newPosition = pendingSeek.get();
            }
            if(newPosition == -1) return;

            seekTo(newPosition);
        }

        /**
         * Keeps the vocal offset from the bgm by the current delay, the same way the delay-change
         * branch in run does.
         */
        private void seekTo(int position) {
            if(vocalReader == null || bgmReader == null) return;
            Logger.debug("RecordPreviewer", "Seek");
            bgmReader.seekToMs(position);
            vocalReader.seekToMs(position - vocalDelayMs);
        }

        private volatile int positionMs = 0;
        private volatile int durationMs = 0;

        /**
         * Vocal failures go to onError and bgm failures to onBgmError. If the bgm reader fails,
         * the vocal reader's thread is stopped before returning false.
         */
        private boolean openReaders() {
            try {
                vocalReader = new SimpleWavReader(vocalPath, new SimpleWavReader.ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
            } catch (Exception e) {
                listener.onError(e);
                return false;
            }

            try {
                bgmReader = new SimpleWavReader(bgmPath, new SimpleWavReader.ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        listener.onBgmError(throwable);
                    }
                });
            } catch (Exception e) {
                listener.onBgmError(e);
                vocalReader.stop();
                return false;
            }
            return true;
        }

        public int getPositionMs() {
            return positionMs;
        }

        public int getDurationMs() {
            return durationMs;
        }
    }

    /**
     * Posts each listener call to the main looper, so the caller's listener runs on the UI thread,
     * not on PreviewThread.
     */
    private class MainThreadListener implements PreviewListener {
        private final PreviewListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        MainThreadListener(PreviewListener originalListener) {
            this.listener = originalListener;
        }

        @Override
        public void onError(final Throwable throwable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(throwable);
                }
            });
        }

        @Override
        public void onBgmError(final Throwable throwable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBgmError(throwable);
                }
            });
        }

        @Override
        public void onStarted() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStarted();
                }
            });
        }

        @Override
        public void onStateChanged(final boolean isPlaying) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(isPlaying);
                }
            });
        }
    }


    public interface PreviewListener {
        void onStarted();
        void onError(Throwable throwable);
        void onStateChanged(boolean isPlaying);
        void onBgmError(Throwable throwable);
    }
}
