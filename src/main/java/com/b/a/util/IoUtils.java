/*
 * Stream helpers: copyStream copies in fixed-size chunks while a listener may stop it, but only
 * before 75 percent of the expected total. The other methods read out and close streams while
 * swallowing errors.
 */
package com.b.a.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    public static final int DEFAULT_BUFFER_SIZE = 32768;
    public static final int DEFAULT_IMAGE_TOTAL_SIZE = 512000;
    public static final int CONTINUE_LOADING_PERCENTAGE = 75;

    public static boolean copyStream(InputStream is, OutputStream os, IoUtils.CopyListener listener,
                                     int bufferSize) throws IOException {
        int current = 0;
        int total = is.available();
        // available() is only an estimate; the 512000 fallback keeps total above zero, so the
        // percentage division is always defined.
        if (total <= 0) {
            total = DEFAULT_IMAGE_TOTAL_SIZE;
        }

        byte[] bytes = new byte[bufferSize];

        boolean b;
        // The listener is asked once with 0 before any read, so it can refuse the copy outright.
        if (isCopyStopped(listener, 0, total)) {
            b = false;
        } else {
            while (true) {
                int count;
                if ((count = is.read(bytes, 0, bufferSize)) == -1) {
                    // Flushing happens only on a normal end; a stopped copy returns false without
                    // it.
                    os.flush();
                    b = true;
                    break;
                }

                os.write(bytes, 0, count);
                current += count;
                if (isCopyStopped(listener, current, total)) {
                    b = false;
                    break;
                }
            }
        }

        return b;
    }

    private static boolean isCopyStopped(IoUtils.CopyListener listener, int current, int total) {
        // Past 75 percent a false answer is ignored: total 1000 and current 800 give 80, so
        // copying goes on.
        return listener != null && !listener.onBytesCopied(current, total) && 100 * current / total
                < IoUtils.CONTINUE_LOADING_PERCENTAGE;
    }

    /**
     * Remaining bytes are read and dropped; a read error ends the loop, and the finally block
     * still closes the stream.
     */
    public static void drainAndClose(InputStream is) {
        byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];

        try {
            do {
                if (is.read(bytes, 0, DEFAULT_BUFFER_SIZE) == -1) {
                    break;
                }
            } while (true);
        } catch (IOException e) {
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }
}
