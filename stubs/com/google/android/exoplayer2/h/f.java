// Stand-in for ExoPlayer's TrackSelectionArray (not served; obfuscated name h.f): callback parameter type only.
package com.google.android.exoplayer2.h;

public final class f {
}
