// Stand-in for ExoPlayer's ExoPlayerFactory (not served; obfuscated name g_2): builds the
// MediaPlayer-backed f_2 stand-in.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.h.b_2;

public final class g_2 {

    /** newSimpleInstance(context, trackSelector) */
    public static f_2 a(Context context, b_2 trackSelector) {
        return new f_2(context);
    }
}
