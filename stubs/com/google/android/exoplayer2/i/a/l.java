// Stand-in for ExoPlayer's SimpleCache (not served; obfuscated name i.a.l): no disk cache is kept
// by the MediaPlayer-backed stand-in.
package com.google.android.exoplayer2.i.a;

import java.io.File;

public class l {

    public l(File dir, k evictor) {
    }
}
