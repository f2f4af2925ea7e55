// Stand-in for ExoPlayer's CacheDataSourceFactory (not served; obfuscated name i.a.e): MediaPlayer
// reads the URLs directly, so it holds nothing.
package com.google.android.exoplayer2.i.a;

public class e {

    public e(l cache, com.google.android.exoplayer2.i.k upstreamFactory, int flags) {
    }
}
