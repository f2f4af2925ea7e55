// Stand-in for ExoPlayer's DefaultDataSourceFactory (not served; obfuscated name i.k): MediaPlayer
// reads the URLs itself, so it holds nothing.
package com.google.android.exoplayer2.i;

import android.content.Context;

public class k {

    public k(Context context, String userAgent) {
    }
}
