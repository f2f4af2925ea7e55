// Stand-in for Google Mobile Ads' AdRequest (not served; obfuscated name c_2) and its Builder (a_2):
// an empty request.
package com.google.android.gms.ads;

public final class c_2 {

    private c_2() {
    }

    /** AdRequest.Builder */
    public static final class a_2 {

        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
