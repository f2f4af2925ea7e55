// Stand-in for ExoPlayer's DefaultTrackSelector (not served; obfuscated name h.b_2): nothing to select
// for the MediaPlayer-backed stand-in.
package com.google.android.exoplayer2.h;

public class b_2 {
}
