// Stand-in for ExoPlayer's TrackGroupArray (not served; obfuscated name n): callback parameter type only.
package com.google.android.exoplayer2.source;

public final class n {
}
