// Stand-in for ExoPlayer's HttpDataSource (not served; obfuscated name i.p), holding only its
// HttpDataSourceException (c_2), which the f_2 stand-in reports for network failures.
package com.google.android.exoplayer2.i;

import java.io.IOException;

public interface p {

    /** HttpDataSourceException */
    class c_2 extends IOException {
        public c_2(String message) {
            super(message);
        }
    }
}
