/*
 * Hands the list adapters' ad rows the n-th loaded native ad, or null while there is none.
 */
package com.elremex.musicplayer.util;

public interface AdProvider {

    NativeAdWrapper getAd(int position);
}
