// Stand-in for ExoPlayer's DynamicConcatenatingMediaSource (not served; obfuscated name source.c_2):
// the ordered list of URLs the f_2 stand-in plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private final List<Uri> uris = new ArrayList<>();

    /** addMediaSource */
    public void a(e source) {
        uris.add(source.uri);
    }

    /** The URLs in play order (for the player stand-in). */
    public List<Uri> uris() {
        return uris;
    }
}
