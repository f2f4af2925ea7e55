// Stand-in for ExoPlayer's PlaybackParameters (not served; obfuscated name q): callback parameter type only.
package com.google.android.exoplayer2;

public final class q {
}
