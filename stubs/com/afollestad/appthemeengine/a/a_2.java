// Stand-in for App Theme Engine's colour util (not served; obfuscated name a.a_2): isColorLight.
package com.afollestad.appthemeengine.a;

import android.graphics.Color;

public final class a_2 {

    /** isColorLight */
    public static boolean b(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }
}
