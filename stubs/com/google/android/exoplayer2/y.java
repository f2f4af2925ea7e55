// Stand-in for ExoPlayer's Timeline (not served; obfuscated name y): callback parameter type only.
package com.google.android.exoplayer2;

public final class y {
}
