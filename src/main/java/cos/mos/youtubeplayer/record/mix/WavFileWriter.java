/*
 * Streams 16-bit stereo PCM into a WAV file, double-buffered between the caller and a background
 * writer thread. write() fills the active buffer; on overflow, rotateBuffer switches to the other
 * buffer and releases the filled semaphore, and writeLoop writes the previous buffer and sets
 * bufferFree again. stop() or finish() sets finished and interrupts the thread. The thread then
 * flushes any pending buffer and the partial one, patches the header sizes and calls the listener,
 * or deletes the file when discarding.
 */
package cos.mos.youtubeplayer.record.mix;

import cos.mos.youtubeplayer.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class WavFileWriter {

    /**
     * 32768 bytes, which is 8192 stereo 16-bit frames. Every rotated buffer is written whole at
     * this size.
     */
    public static final int BUFFER_SIZE = 32 * 1024;
    private static final String TAG = "WAVRecorder";
    private static final String US_ASCII = "US-ASCII";
    private final Listener listener;
    private final String filePath;
    private final int sampleRate;
    //max buffer count now is 2
    private byte[][] buffers = new byte[2][];

    private Thread writerThread;
    /**
     * Next free byte in buffers[bufferIndex], from 0 to BUFFER_SIZE; reset to 0 on rotation.
     */
    private volatile int writePos = 0;
    private volatile int bufferIndex = 0;
    /**
     * Rotation needs this to be true, so the caller can run at most one buffer ahead of the
     * writer.
     */
    private AtomicBoolean bufferFree = new AtomicBoolean(true);
    private AtomicBoolean finished = new AtomicBoolean(false);
    private boolean discard = false;
    /**
     * Permits count rotated buffers not yet written. Because bufferFree gates rotation, the count
     * stays at 0 or 1.
     */
    private Semaphore filled = new Semaphore(0, false);

    /**
     * PCM bytes written so far, not counting the 44-byte header; used by updateHeader.
     */
    private int totalBytes = 0;

    private FileOutputStream outputStream;

    /**
     * The writer thread starts here, so the file is created and the header written as soon as the
     * object is built.
     */
    WavFileWriter(String filePath, Listener listener, int sampleRate) {
        this.sampleRate = sampleRate;
        this.listener = listener;
        this.filePath = filePath;

        for (int i = 0; i < buffers.length; i++) {
            buffers[i] = new byte[BUFFER_SIZE];
        }

        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        });

        writerThread.start();
    }

    /**
     * store current audio stream data into buffer, and try to rotate buffer if needed.
     *
     * @param data   target data
     * @param offset offset of target data
     * @param size   size of data
     */
    void write(byte[] data, int offset, int size) {
        // A write after finish is only logged; the data is still copied into the buffer.
        if (finished.get()) {
            Logger.error(TAG, "Write after finish");
        }

        // Example: with writePos 30000 and size 4096, 2768 bytes fill the buffer and remains is
        // 1328, which goes to the start of the next buffer. At most one rotation happens per call,
        // so size must not exceed BUFFER_SIZE.
        int bytesCopied = Math.min(size, BUFFER_SIZE - writePos);
        int remains = size - bytesCopied;
        System.arraycopy(data, offset, buffers[bufferIndex], writePos, bytesCopied);
        writePos += bytesCopied;

        if (remains > 0) {
            // If the writer still holds the other buffer, the overflow bytes are dropped and the
            // current buffer stays full.
            if (!rotateBuffer()) {
                Logger.error(TAG, "Buffer is not ready, IO is too slow?");
                return;
            }
            System.arraycopy(data, offset + bytesCopied, buffers[bufferIndex], writePos, remains);
            writePos += remains;
        }
    }


    private boolean rotateBuffer() {
        if (bufferFree.get()) {
            // bufferIndex and writePos are set before the permit is released, so the writer wakes
            // up seeing the new index.
            bufferIndex = (bufferIndex + 1) % buffers.length;
            writePos = 0;
            bufferFree.set(false);
            // notify writer thread now!
            filled.release();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on writerThread. An IOException goes to listener.onError, leaving the file in place,
     * and finally closes both the stream and the RandomAccessFile.
     */
    private void writeLoop() {
        RandomAccessFile raf = null;
        try {
            outputStream = new FileOutputStream(filePath);
            writeHeader();
            while (!finished.get()) {
                // block until one of filled buffers is ready to write data
                try {
                    // stop's interrupt breaks this wait; a set finished flag ends the loop at its
                    // next check.
                    filled.acquire();
                } catch (InterruptedException e) {
                    break;
                }
                // The filled buffer is the one before the caller's current one. With bufferIndex
                // 0, idx = (0 + 2 - 1) % 2 = 1.
                int idx = (bufferIndex + buffers.length - 1) % buffers.length;
                outputStream.write(buffers[idx]);
                totalBytes += BUFFER_SIZE;
                // The buffer is marked free only after the write, so the caller cannot refill it
                // while it is being written.
                bufferFree.set(true);
            }

            // a buffer rotated just before finish is written before the remains
            if (filled.tryAcquire()) {
                // tryAcquire does not block; it takes a permit released after the loop stopped
                // waiting, and skips this step if there is none.
                outputStream.write(buffers[(bufferIndex + buffers.length - 1) % buffers.length]);
                totalBytes += BUFFER_SIZE;
            }

            // recording finished, write remains data to file and close stream.
            if (discard) {
                // The listener is not called on the discard path.
                outputStream.close();
                new File(filePath).delete();
                Logger.debug(TAG, "Discard " + filePath);
                return;
            }

            // write remains data
            outputStream.write(buffers[bufferIndex], 0, writePos);
            // Example: one rotation followed by 1000 more bytes gives totalBytes = 32768 + 1000 =
            // 33768.
            totalBytes += writePos;
            outputStream.close();
            // The sizes are only known now, so the closed file is reopened to overwrite the two
            // size fields in place.
            raf = new RandomAccessFile(filePath, "rw");
            updateHeader(raf);
            Logger.debug(TAG, "TotalBytes: " + totalBytes);
            listener.onFinished();

        } catch (IOException e) {
            listener.onError(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                Logger.error(TAG, "exception happened while closing stream / RandomAccessFile", e);
            }
        }
    }

    /**
     * Patches the two little-endian size fields of the 44-byte header, reusing one 4-byte buffer.
     */
    private void updateHeader(RandomAccessFile raf) throws IOException {
        int size = 4;
        ByteBuffer temp = ByteBuffer.allocate(size);
        temp.order(ByteOrder.LITTLE_ENDIAN);
        byte[] bytes = new byte[size];

        // update size ChunkSize, chunk total size = totalBytes + ChunkSize(4) + [SubChunk1ID + SubChunk1Size](8)
        // + SubChunk1Size(16) + [SubChunk2ID + SubChunk2Size](8)
        raf.seek(4);
        // The RIFF size is the file length minus 8. For 33768 data bytes it becomes 33804.
        temp.putInt(totalBytes + 36);
        temp.flip();
        temp.get(bytes);
        raf.write(bytes);
        // clear sets the position back to 0 so the second putInt fills the same four bytes.
        temp.clear();

        // update wav data size
        raf.seek(44 - 4);
        // Offset 40 holds the PCM byte count alone.
        temp.putInt(totalBytes);
        temp.flip();
        temp.get(bytes);
        raf.write(bytes);
    }

    /**
     * Writes the standard 44-byte PCM header with both sizes preset for empty data. At 44100 Hz,
     * ByteRate is 176400.
     */
    private void writeHeader() throws IOException {
        int headerSize = 44;
        byte[] header = new byte[headerSize];
        ByteBuffer buf = ByteBuffer.allocate(headerSize);

        buf.order(ByteOrder.LITTLE_ENDIAN);

        // The ASCII tags are raw bytes; little-endian order applies only to the numeric fields.
        buf.put("RIFF".getBytes(US_ASCII));

        // ChunkSize
        buf.putInt(36);

        buf.put("WAVEfmt ".getBytes(US_ASCII));

        // Subchunk1Size
        buf.putInt(16);

        // AudioFormat: PCM
        buf.putShort((short) 1);

        // NumChannels: 2
        buf.putShort((short) 2);

        // SampleRate
        buf.putInt(sampleRate);

        // ByteRate, SampleRate * NumChannels * BitsPerSample/8
        buf.putInt(sampleRate * 4);

        // BlockAlign, NumChannels * BitsPerSample/8
        buf.putShort((short) 4);

        // BitsPerSample
        buf.putShort((short) 16);

        // Subchunk2ID
        buf.put("data".getBytes(US_ASCII));

        // Subchunk2Size
        buf.putInt(0);

        buf.flip();
        buf.get(header);
        outputStream.write(header);
    }

    /**
     * discard and finished are set before the interrupt so the woken writer sees them. The call
     * returns without waiting; the outcome arrives through the listener.
     */
    public void stop(boolean discard) {
        this.discard = discard;
        finished.set(true);
        //interrupt writer thread now!
        writerThread.interrupt();
    }

    public void finish() {
        stop(false);
    }

    /**
     * Both callbacks run on the writer thread.
     */
    interface Listener {
        void onFinished();

        void onError(Throwable e);
    }

}
