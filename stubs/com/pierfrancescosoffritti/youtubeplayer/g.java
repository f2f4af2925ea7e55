// Stand-in for the android-youtube-player fork's Utils (not served; obfuscated name g): the global
// switch the app clears at start, and the time formatter.
package com.pierfrancescosoffritti.youtubeplayer;

import java.util.Locale;

public final class g {

    public static boolean a;

    public static boolean a() {
        return a;
    }

    /** formatTime: seconds as m:ss */
    public static String a(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
