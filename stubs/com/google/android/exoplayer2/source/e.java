// Stand-in for ExoPlayer's ExtractorMediaSource (not served; obfuscated name source.e): one audio URL.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.d.c_2;

public class e {

    final Uri uri;

    public e(Uri uri, com.google.android.exoplayer2.i.a.e dataSourceFactory, c_2 extractorsFactory,
            Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }
}
