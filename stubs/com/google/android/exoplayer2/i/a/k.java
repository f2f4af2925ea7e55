// Stand-in for ExoPlayer's LeastRecentlyUsedCacheEvictor (not served; obfuscated name i.a.k): the
// MediaPlayer-backed stand-in keeps no disk cache, so it holds nothing.
package com.google.android.exoplayer2.i.a;

public class k {

    public k(long maxBytes) {
    }
}
