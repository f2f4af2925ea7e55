/*
 * Mixes a vocal WAV file and a background-music WAV file into one AAC stream on a worker thread
 * and writes it to a file as ADTS frames. run opens both files through BlockWavReader, checks that
 * their sample rates match, shifts the vocal by the set offset and configures a MediaCodec AAC
 * encoder. It then alternates two calls: feedEncoder reads one block from each file, scales and
 * sums the samples and queues the result; drainEncoder pulls encoded frames and writes each behind
 * a header from writeAdtsHeader. run reads the offset only once, near its start, so setOffsetMs
 * should be called before start(). Progress, completion and errors reach the caller through a
 * Callback whose calls are posted to the main looper.
 */
package cos.mos.youtubeplayer.record.mix;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import cos.mos.youtubeplayer.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class OfflineProcessor extends Thread {
    /**
     * Bytes per read block for each file; at 16-bit stereo, 4096 bytes hold 1024 frames.
     */
    private static final int BUFFER_SIZE = 4096;
    private final String outputPath;
    /**
     * Little-endian 16-bit views over vocalBuffer and bgmBuffer, so samples can be read and
     * rewritten in place in the same byte arrays that are copied into the encoder.
     */
    private ShortBuffer vocalShorts;
    private ShortBuffer bgmShorts;
    private byte[] vocalBuffer;
    private byte[] bgmBuffer;
    private final String vocalPath;
    private final String bgmPath;
    private FileOutputStream outputStream;
    private final Callback listener;
    private float vocalVolume = 1f;
    private float bgmVolume = 1f;
    /**
     * Vocal shift in milliseconds. Positive values delay the vocal by putting silence in front of
     * it; negative values drop its first samples (see the skipBytes call in run).
     */
    private int offsetMs = 0;
    private BlockWavReader bgmReader = null;
    private BlockWavReader vocalReader = null;
    private MediaCodec encoder;
    /**
     * Reused for every frame by writeAdtsHeader; seven bytes because the header is written without
     * a CRC.
     */
    private byte[] adtsHeader = new byte[7];
    /**
     * ADTS sampling-frequency index for the bgm sample rate, set by chooseSampleRateIndex and read
     * by writeAdtsHeader.
     */
    private int sampleRateIndex;
    /**
     * Scratch array for copying one encoded frame out of the codec; it is replaced only when a
     * frame is larger than its current length.
     */
    private byte[] outBytes;
    /**
     * Codec buffer arrays, indexed by the values that dequeueInputBuffer and dequeueOutputBuffer
     * return; the output array is fetched again on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Set once the end-of-stream buffer has been queued. After that feedEncoder returns at once
     * and drainEncoder waits for output instead of polling.
     */
    private boolean inputEnded;


    public OfflineProcessor(String vocalPath, String bgmPath, String outputPath, Callback callback) {
        this.vocalPath = vocalPath;
        this.bgmPath = bgmPath;
        // The wrapper posts every notification to the main thread, so the caller's callback never
        // runs on this worker thread.
        this.listener = new MainThreadCallback(callback);
        this.outputPath = outputPath;
    }

    public void setVocalVolume(float vocalVolume) {
        this.vocalVolume = vocalVolume;
    }

    public void setBgmVolume(float bgmVolume) {
        this.bgmVolume = bgmVolume;
    }

    public void setOffsetMs(int offsetMs) {
        this.offsetMs = offsetMs;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            bgmReader = new BlockWavReader(bgmPath);
            vocalReader = new BlockWavReader(vocalPath);
            // Mixing adds samples index by index, so both files must share one rate. This check
            // and chooseSampleRateIndex both run before the output file is opened, so a failure
            // here creates no output file.
            if(bgmReader.sampleRate != vocalReader.sampleRate) {
                throw new RuntimeException("sample rate mismatch");
            }

            chooseSampleRateIndex();

            outputStream = new FileOutputStream(outputPath);
            // Converts the millisecond offset to frames, then to bytes at 4 bytes per frame,
            // negated. For example, offsetMs 100 at 44100 Hz gives 4410 frames and a position of
            // -17640. The next four 4096-byte reads of the vocal are then all zeros, and the fifth
            // starts with 1256 zero bytes before the real samples.
            double vocalSampleRatePerMs = vocalReader.sampleRate / 1000.0;
            vocalReader.skipBytes(-((int)(offsetMs * vocalSampleRatePerMs)) * 2 * 2);

            bgmBuffer = new byte[BUFFER_SIZE];
            vocalBuffer = new byte[BUFFER_SIZE];
            bgmShorts = ByteBuffer.wrap(bgmBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            vocalShorts = ByteBuffer.wrap(vocalBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();

            // Stereo AAC at the bgm rate and 192 * 1024 = 196608 bit/s. The LC profile must agree
            // with the profile value hard-coded in writeAdtsHeader.
            encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm",
                    bgmReader.sampleRate, 2);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 192 * 1024);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            // If the default AAC encoder rejects this format, it is released and
            // createFallbackEncoder tries the other AAC encoders in turn.
            try {
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (IllegalStateException e) {
                encoder.release();
                encoder = createFallbackEncoder(format);
            }

            encoder.start();
            // The buffer arrays can only be fetched after start().
            inputBuffers = encoder.getInputBuffers();
            outputBuffers = encoder.getOutputBuffers();
            int lastProgress = 0;
            while(true) {
                feedEncoder();
                // Percentage of bgm data consumed, truncated. For example, position 882000 of
                // dataSize 1764000 gives 50. Only changes are reported, and because lastProgress
                // starts at 0, a progress of 0 is never sent.
                int progress = (int)((double) bgmReader.position / (long)bgmReader.dataSize * 100);
                if(progress != lastProgress) {
                    listener.onProgress(progress);
                    lastProgress = progress;
                }

                // drainEncoder returns true only for the frame that carries the end-of-stream
                // flag. The encoder is released and set to null here, so the finally block does
                // not release it a second time.
                boolean isEnded = drainEncoder();
                if(isEnded) {
                    encoder.release();
                    encoder = null;
                    listener.onFinished();
                    break;
                }
            }
        } catch (Exception e) {
            // Every failure, including a rate mismatch or an unsupported rate, ends here. The
            // finally block below then releases whatever run has opened so far.
            listener.onError(e);
        } finally {
            if(encoder != null) encoder.release();
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bgmReader != null) bgmReader.close();
            if(vocalReader != null) vocalReader.close();
        }
    }

    /**
     * Walks every codec on the device and returns the first encoder that lists the AAC MIME type
     * and accepts the format. Encoders that cannot be created are skipped; encoders that reject
     * the format are released. If none fits, it throws, and run reports the error.
     */
    private MediaCodec createFallbackEncoder(MediaFormat format) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if(!mediaCodecInfo.isEncoder()) continue;

            String[] types = mediaCodecInfo.getSupportedTypes();
            boolean found = false;
            for (int j = 0; j < types.length; j++) {
                if(types[j].equals("audio/mp4a-latm")) {
                    found = true;
                }
            }

            if(!found) continue;

            MediaCodec encoder = null;
            try {
                encoder = MediaCodec.createByCodecName(mediaCodecInfo.getName());
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                return encoder;
            } catch (IOException ignored) {
            } catch(IllegalStateException e) {
                if(encoder != null) {
                    encoder.release();
                }
            }
        }
        throw new RuntimeException("Can't find suitable codec.");
    }

    /**
     * Maps the bgm rate to its index in the standard MPEG-4 sampling-frequency table used by ADTS
     * headers; for example, 44100 gives 4. Any rate not in the table throws before encoding
     * starts.
     */
    private void chooseSampleRateIndex() {
        switch (bgmReader.sampleRate) {
            case 96000:
                sampleRateIndex = 0;
                break;
            case 88200:
                sampleRateIndex = 1;
                break;
            case 64000:
                sampleRateIndex = 2;
                break;
            case 48000:
                sampleRateIndex = 3;
                break;
            case 44100:
                sampleRateIndex = 4;
                break;
            case 32000:
                sampleRateIndex = 5;
                break;
            case 24000:
                sampleRateIndex = 6;
                break;
            case 22050:
                sampleRateIndex = 7;
                break;
            case 16000:
                sampleRateIndex = 8;
                break;
            case 12000:
                sampleRateIndex = 9;
                break;
            case 11025:
                sampleRateIndex = 10;
                break;
            case 8000:
                sampleRateIndex = 11;
                break;
            case 7350:
                sampleRateIndex = 12;
                break;
            default:
                throw new RuntimeException("SampleRate is not supported");
        }
    }

    /**
     * @return is stream ended
     * */
    private boolean drainEncoder() throws IOException {
        // Handles at most one dequeue result per call, so run's loop keeps interleaving feeding
        // and draining.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // A timeout of 0 only polls while input is still being fed, so the loop can keep queueing
        // blocks. Once end of stream has been queued, -1 waits until the next output arrives.
        int result = encoder.dequeueOutputBuffer(bufferInfo, inputEnded ? -1 : 0);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Logger.debug("OfflineProcessor", "Output format changed" + encoder.getOutputFormat());
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                outputBuffers = encoder.getOutputBuffers();
                break;
            default:
                // The codec-config buffer holds the two-byte AudioSpecificConfig: 5 bits object
                // type, 4 bits frequency index, 4 bits channel configuration. It is only logged
                // and then released, not written, because every ADTS header carries the same
                // fields.
                boolean isConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0;
                if(isConfig) {
                    ByteBuffer info = outputBuffers[result];
                    int val = (short) ((info.get(bufferInfo.offset) & 0xff) << 8 | info.get(bufferInfo.offset + 1) & 0xff);
                    int objectType = val >> 11 & 0x1f;
                    int freqIndex = val >> 7 & 0xf;
                    int channelConfig = val >> 3 & 0xf;
                    Logger.debug("OfflineProcessor", "Profile: " + objectType + " FreqIdx: " + freqIndex + " ChanCfg: " + channelConfig);
                    encoder.releaseOutputBuffer(result, false);
                    return false;
                }
                boolean ended = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0;

                // Each encoded frame is written as a seven-byte ADTS header followed by its
                // payload, so the file is a raw ADTS stream.
                writeAdtsHeader(bufferInfo.size);
                outputStream.write(adtsHeader);

                if(outBytes == null || outBytes.length < bufferInfo.size) {
                    outBytes = new byte[bufferInfo.size];
                }
                ((Buffer) outputBuffers[result]).position(bufferInfo.offset);
                ((Buffer) outputBuffers[result]).limit(bufferInfo.offset + bufferInfo.size);

                // The position and limit set above bound the copy to this frame's bytes. The
                // buffer is cleared afterwards and handed back to the codec.
                outputBuffers[result].get(outBytes, 0, bufferInfo.size);
                ((Buffer) outputBuffers[result]).clear();
                outputStream.write(outBytes, 0, bufferInfo.size);

                encoder.releaseOutputBuffer(result, false);
                // The buffer flagged end-of-stream still has its payload written before true is
                // returned.
                return ended;
        }
        return false;
    }

    /**
     * Fills the 7-byte ADTS header for an AAC frame with the given payload size.
     */
    private void writeAdtsHeader(int streamLength) {
        // The ADTS frame-length field counts the header too, and is 13 bits wide, split across
        // bytes 3 to 5. For example, a 371-byte payload gives size 378, so byte 3 = 0x80, byte 4 =
        // 378 >> 3 = 47 and byte 5 = (2 << 5) + 0x1F = 0x5F.
        int size = 7 + streamLength;
        int freqIndex = sampleRateIndex;
        int channelCfg = 2;
        adtsHeader[0] = (byte)0xFF;
        adtsHeader[1] = (byte)0xF9;
        int profile = 2;
        // Profile 2 (AAC LC) is stored as profile - 1. For 44100 Hz (index 4) and stereo, this
        // byte is 64 + 16 + 0 = 0x50.
        adtsHeader[2] = (byte)(((profile - 1) << 6) + (freqIndex << 2) + (channelCfg >> 2));
        adtsHeader[3] = (byte)(((channelCfg & 3) << 6) + (size >> 11));
        adtsHeader[4] = (byte)((size & 0x7FF) >> 3);
        adtsHeader[5] = (byte)(((size & 7) << 5) + 0x1F);
        adtsHeader[6] = (byte)0xFC;
    }

    /**
     * Queues one mixed block. The bgm decides the block length and the end of the stream; the
     * vocal is added only where both files have samples.
     */
    private void feedEncoder() throws IOException {
        if(inputEnded) return;
        // The timestamp is taken before the read, so it marks the first frame of this block.
        long presentationTimeUs = bgmReader.getPositionUs();
        int readBytes = bgmReader.readInto(bgmBuffer);
        // Only the bgm reaching its end finishes the stream; vocal data beyond the bgm's length is
        // never encoded.
        if(readBytes == -1) {
            // Blocks until an input buffer is free, then queues an empty buffer carrying only the
            // end-of-stream flag.
            int index = encoder.dequeueInputBuffer(-1);
            if (index != -1) {
                encoder.queueInputBuffer(index, 0, 0,
                        0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEnded = true;
            }
            return;
        }
        ((Buffer) bgmShorts).clear();
        // Scales the bgm in place; the short cast truncates toward zero.
        for (int i = 0; i < readBytes / 2; i++) {
            short value = bgmShorts.get(i);
            bgmShorts.put(i, (short)(value * bgmVolume));
        }

        // Once the vocal file is exhausted, readInto returns -1 and the block goes out as bgm
        // alone.
        int vocalBytes = vocalReader.readInto(vocalBuffer);
        if(vocalBytes != -1) {
            for (int i = 0; i < vocalBytes / 2 && i <= readBytes / 2; i++) {
                // The sum is kept in an int so overflow can be clamped. For example, 30000 + 5000
                // = 35000 becomes 32767 rather than wrapping to a negative value.
                int value = bgmShorts.get(i) + (short) (vocalShorts.get(i) * vocalVolume);
                if(value > 32767) value = 32767;
                if(value < -32768) value = -32768;
                bgmShorts.put(i, (short) value);
            }
        }

        // Blocks until the codec frees an input buffer; readBytes is at most BUFFER_SIZE.
        int index = encoder.dequeueInputBuffer(-1);
        ((Buffer) inputBuffers[index]).clear();
        inputBuffers[index].put(bgmBuffer, 0, readBytes);
        ((Buffer) inputBuffers[index]).limit(readBytes);

        encoder.queueInputBuffer(index, 0, readBytes,
                presentationTimeUs, 0);
    }


    /**
     * Reads a WAV file's sample data in order, assuming the canonical 44-byte header and 16-bit
     * stereo frames. position counts data bytes and may start negative, which makes readInto emit
     * that many zero bytes before any file data.
     */
    class BlockWavReader {
        private final FileInputStream input;
        private final int sampleRate;
        private final int dataSize;
        private int position;

        /**
         * Reads the sample rate at offset 24 and the data size at offset 40, leaving the stream at
         * offset 44, where the samples begin.
         */
        BlockWavReader(String path) throws IOException {
            this.input = new FileInputStream(path);
            // sample rate at offset 24, data chunk size at offset 40
            if(input.skip(24) != 24) {
                throw new RuntimeException("not valid wav file.");
            }
            byte[] tmp4 = new byte[4];
            IntBuffer buffer = ByteBuffer.wrap(tmp4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            if(input.read(tmp4) != 4) {
                throw new RuntimeException("not valid wav file");
            }
            sampleRate = buffer.get(0);

            // After the 4-byte rate read the stream is at offset 28; skipping 12 lands on the
            // data-size field at 40.
            if(input.skip(12) != 12) {
                throw new RuntimeException("not valid wav file");
            }
            if(input.read(tmp4) != 4) {
                throw new RuntimeException("not valid wav file");
            }
            ((Buffer) buffer).clear();
            dataSize = buffer.get(0);
        }

        /**
         * Sets position rather than adding to it. A negative value only records how much silence
         * to emit. A positive value also skips that many bytes in the file, so position still
         * matches the file's data offset.
         */
        void skipBytes(int bytes) throws IOException {
            this.position = bytes;
            if(position > 0) {
                Logger.debug("BlockWavReader", "Skiped" + input.skip(position));
            }
        }

        /**
         * First fills the buffer with any silence still owed, then reads the file into the rest.
         * It returns the total bytes filled, which may be less than buffer.length on the last
         * block.
         */
        int readInto(byte[] buffer) throws IOException {
            int bytesToRead = buffer.length;
            int bytesZeroized = 0;
            if(position < 0) {
                bytesZeroized = Math.min(-position, buffer.length);
                bytesToRead -= bytesZeroized;
                for (int i = 0; i < bytesZeroized; i++) {
                    buffer[i] = 0;
                }
            }

            int bytesRead = bytesZeroized;
            if(bytesToRead > 0) {
                int actualRead = input.read(buffer, bytesZeroized, bytesToRead);
                if(actualRead == -1) {
                    // End of file is reported as -1 only when no silence was written into this
                    // block; otherwise the zero bytes are returned as data.
                    if(bytesZeroized == 0) return -1;
                } else {
                    bytesRead += actualRead;
                }
            }

            position += bytesRead;
            return bytesRead;
        }

        public void close() {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public long getPositionUs() {
            // Bytes to frames (divide by 4), then to microseconds. For example, position 176400 at
            // 44100 Hz gives 1,000,000 µs.
            return (long)((double) position / 4 / sampleRate * 1000 * 1000);
        }
    }

    public interface Callback {
        void onProgress(int progress);

        void onFinished();

        void onError(Throwable throwable);
    }

    /**
     * Posts each call to the main looper's Handler, so the target runs on the UI thread, in the
     * order the worker made the calls.
     */
    class MainThreadCallback implements Callback {
        Handler handler = new Handler(Looper.getMainLooper());
        final Callback target;
        MainThreadCallback(Callback target) {
            this.target = target;
        }

        @Override
        public void onProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onProgress(progress);
                }
            });
        }

        @Override
        public void onFinished() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onFinished();
                }
            });
        }

        @Override
        public void onError(final Throwable throwable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onError(throwable);
                }
            });
        }
    }
}
