// Stand-in for Google Mobile Ads' AdListener (not served; obfuscated name a_2): no-op callbacks the
// code overrides and calls through super.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** onAdClosed */
    public void a() {
    }

    /** onAdFailedToLoad */
    public void a(int errorCode) {
    }
}
