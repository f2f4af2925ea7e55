// Stand-in for ExoPlayer's DefaultExtractorsFactory (not served; obfuscated name d.c_2): MediaPlayer
// does its own extracting, so it holds nothing.
package com.google.android.exoplayer2.d;

public class c_2 {
}
