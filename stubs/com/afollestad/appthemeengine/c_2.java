// Stand-in for App Theme Engine's Config as written obfuscated (c_2; not served): the accent colour.
package com.afollestad.appthemeengine;

import android.content.Context;

public final class c_2 {

    /** accentColor */
    public static int c(Context context, String key) {
        return Config.c(context, key);
    }
}
