// Stand-in for ExoPlayer's Util (not served; obfuscated name j.u): only getUserAgent.
package com.google.android.exoplayer2.j;

import android.content.Context;

public final class u {

    /** getUserAgent */
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ")";
    }
}
