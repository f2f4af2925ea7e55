/*
 * Reads 16-bit stereo PCM from a WAV file one 16384-byte block at a time on its own ReaderThread,
 * so the caller does not wait on disk. The caller moves requestedPos with requestBlock or
 * seekToMs, each of which releases readSignal; the thread loads the block at that position into
 * buffer and then publishes it by setting currentPos. readBlock returns SEEKING until the two
 * positions match, then copies the block out. Positions are byte offsets from the start of the
 * sample data and may be negative, which yields leading silence.
 */
package cos.mos.youtubeplayer.record.mix;

import cos.mos.youtubeplayer.utils.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SimpleWavReader {
    public static final int BUFFER_SIZE = 16384;
    public static final int SEEKING = -2;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private AtomicInteger requestedPos = new AtomicInteger(0);
    /**
     * -1 means no block has been loaded yet, so readBlock returns SEEKING until the first load
     * finishes.
     */
    private volatile int currentPos = -1;
    /**
     * Starts with one permit, so the block at offset 0 is loaded right after construction without
     * any request.
     */
    private Semaphore readSignal = new Semaphore(1);
    private AtomicLong pendingCount = new AtomicLong(0L);
    private int bytesRead;

    private final RandomAccessFile file;
    private final int sampleRate;
    private final int frameCount;
    private final ReaderThread readerThread;

    private volatile boolean stopped;
    private final ErrorCallback callback;

    SimpleWavReader(String path, ErrorCallback callback) throws IOException {
        this.callback = callback;
        file = new RandomAccessFile(path, "r");
        // sample rate at offset 24, data chunk size at offset 40, samples from offset 44
        file.seek(24);
        byte[] tmp4 = new byte[4];
        IntBuffer buffer = ByteBuffer.wrap(tmp4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        file.read(tmp4);
        sampleRate = buffer.get();
        file.seek(40);
        file.read(tmp4);
        ((Buffer) buffer).clear();
        // Data bytes divided by 4 bytes per frame. For example, 1,764,000 bytes give 441,000
        // frames, which getDurationMs turns into 10000 ms at 44100 Hz.
        frameCount = buffer.get() / 2 / 2;

        file.seek(44);
        readerThread = new ReaderThread();
        readerThread.start();
    }

    public int getDurationMs() {
        return (int)((double)frameCount / sampleRate * 1000);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void requestBlock() {
        requestedPos.addAndGet(SimpleWavReader.BUFFER_SIZE);
        readSignal.release();
    }

    public void seekToMs(int ms) {
        // Milliseconds to whole frames, then to bytes. For example, 1500 ms at 44100 Hz gives
        // 66150 frames, or byte offset 264600; a negative ms gives a negative offset.
        requestedPos.set((int)((double)ms * (sampleRate / 1000.0)) * 4);
        readSignal.release();
    }

    /**
     * Copies the block into the caller's array, so the reader thread may refill its own buffer
     * after the next request. A negative count, such as -1 at end of file, is returned without
     * copying.
     */
    public int readBlock(byte[] buffer) {
        if(requestedPos.get() != currentPos) {
            return SEEKING;
        }
        int count = bytesRead;
        if(count < 0) return count;
        System.arraycopy(this.buffer, 0, buffer, 0, count);
        return bytesRead;
    }

    public void stop() {
        stopped = true;
        // The interrupt wakes a thread blocked in acquire, so it exits and closes the file.
        readerThread.interrupt();
    }

    public int getPositionMs() {
        int frames = requestedPos.get() / 2 / 2;
        return (int)((double) frames * 1000 / sampleRate);
    }

    class ReaderThread extends Thread {
        @Override
        public void run() {
            try {
                while (!stopped) {
                    try {
                        readSignal.acquire();
                    } catch (InterruptedException e) {
                        return;
                    }

                    int beginPos = requestedPos.get();
                    if(beginPos == currentPos) continue;

                    // Converts the data offset to a file offset past the 44-byte header. For a
                    // negative offset, for example -8000, the first 8000 bytes are zeroed and the
                    // remaining 8384 are read from the start of the data.
                    int startPos = Math.max(44, beginPos + 44);
                    int length = buffer.length;
                    int dstPos = 0;
                    if(beginPos < 0) {
                        dstPos = Math.min(-beginPos, buffer.length);
                        length = buffer.length - dstPos;
                        for (int i = 0; i < dstPos; i++) {
                            buffer[i] = 0;
                        }
                    }

                    if(length > 0) {
                        file.seek(startPos);
                        int count = file.read(buffer, dstPos, length);
                        dstPos += count;
                    }

                    // bytesRead is written before the volatile currentPos, so a readBlock call
                    // that sees the matching position also sees this block's count.
                    bytesRead = dstPos;
                    currentPos = beginPos;
                }
            } catch (IOException e) {
                callback.onError(e);
            } finally {
                try {
                    file.close();
                } catch (IOException e) {
                    Logger.error("SimpleWAVReader", "Close file failed", e);
                }
            }
        }
    }

    interface ErrorCallback {
        void onError(Throwable throwable);
    }
}
