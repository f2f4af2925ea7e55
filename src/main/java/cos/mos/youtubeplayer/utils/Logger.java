/*
 * Thin gate over android.util.Log: each method logs only when currentLevel is at least its level,
 * with higher numbers meaning more output. The default VERBOSE lets everything through.
 */
package cos.mos.youtubeplayer.utils;

import android.util.Log;

public class Logger {
    public static int VERBOSE = 5;
    public static int DEBUG = 4;
    public static int INFO = 3;
    public static int WARN = 2;
    public static int ERROR = 1;
    /**
     * Left at 0, so setting currentLevel to NONE silences every method, because each check needs
     * at least ERROR, which is 1.
     */
    public static int NONE;
    /**
     * Public and mutable; any code can change the threshold at runtime.
     */
    public static int currentLevel = VERBOSE;

    public static void debug(String tag, String msg) {
        if(currentLevel >= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable th) {
        if(currentLevel >= DEBUG) {
            Log.d(tag, msg, th);
        }
    }

    public static void warn(String tag, String msg) {
        if(currentLevel >= WARN) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable th) {
        if(currentLevel >= WARN) {
            Log.w(tag, msg, th);
        }
    }

    public static void info(String tag, String msg, Throwable th) {
        if(currentLevel >= INFO) {
            Log.i(tag, msg, th);
        }
    }

    public static void error(String tag, String msg) {
        if(currentLevel >= ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable th) {
        if(currentLevel >= ERROR) {
            Log.e(tag, msg, th);
        }
    }

    public static void log(String tag, String msg) {
        if(currentLevel >= INFO) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg, Throwable th) {
        if(currentLevel >= INFO) {
            Log.i(tag, msg, th);
        }
    }
}
