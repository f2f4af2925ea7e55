/*
 * Writes to the platform log under one tag, with a global on switch and a separate verbose switch;
 * every public method funnels into println, which formats the text and appends stack traces.
 */
package com.b.a.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class Logger {
    private static final String LOG_FORMAT = "%1$s\n%2$s";
    private static volatile boolean enabled = true;
    /**
     * Volatile so a flag set on one thread is seen by loggers on others; verbose starts off.
     */
    private static volatile boolean verboseEnabled;

    public static void setVerboseEnabled(boolean verbose) {
        verboseEnabled = verbose;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logVerbose(String message, Object... args) {
        if (verboseEnabled) {
            // Verbose output goes out at DEBUG and still needs enabled, since println checks it.
            println(Log.DEBUG, null, message, args);
        }
    }

    public static void logInfo(String message, Object... args) {
        println(Log.INFO, null, message, args);
    }

    public static void logWarning(String message, Object... args) {
        println(Log.WARN, null, message, args);
    }

    public static void logException(Throwable exception) {
        // The empty args array skips formatting, and the null message is then taken from the
        // exception.
        println(Log.ERROR, exception, null, (Object[]) new Object[0]);
    }

    public static void logError(String message, Object... args) {
        println(Log.ERROR, null, message, args);
    }

    private static void println(int priority, Throwable exception, String message,
                                Object... args) {
        if (!enabled) {
            return;
        }

        // Without args the message is used as is, so a literal percent sign is not read as a
        // format specifier.
        if (args.length > 0) {
            message = String.format(message, args);
        }

        if (exception != null) {
            if (message == null) {
                message = exception.getMessage();
            }

            message = String.format(LOG_FORMAT, message,
                    Log.getStackTraceString(exception));
        }

        Log.println(priority, ImageLoader.TAG, message);
    }
}
