// Stand-in for ExoPlayer's ExoPlaybackException (not served; obfuscated name e_2): carries the
// cause of a playback error.
package com.google.android.exoplayer2;

public final class e_2 extends Exception {

    e_2(Throwable cause) {
        super(cause);
    }
}
