/*
 * Wraps one NativeAd for the placement in AdIds and requests it at construction. On load, the
 * optional AdReadyListener is called; without one, the NativeAdManager singleton notifies its
 * listeners, so initialize must have run first. isLoadFinished turns true after success or error,
 * while isAdLoaded asks the NativeAd itself.
 */
package com.elremex.musicplayer.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class NativeAdWrapper {

private static final String TAG = NativeAdWrapper.class.getSimpleName();

private boolean adLoaded = false;

int adPosition;
private Context context;
private NativeAd nativeAd;
private Handler handler;

public interface AdReadyListener {

    void onAdReady();
}

private AdReadyListener callback = null;


public NativeAdWrapper(Context context, int adPosition) {
    this.context = context;
    this.adPosition = adPosition;
    // Any message sent to this main-looper handler replaces nativeAd with a fresh request through
    // loadAd.
    handler = new Handler(this.context
          .getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadAd();
        }
    };
    loadAd();
}

public NativeAdWrapper(Context context, int adPosition, AdReadyListener adReadyListener) {
    this(context, adPosition);
    this.callback = adReadyListener;
}

private void loadAd() {
    nativeAd = new NativeAd(context, AdIds.placementId);
    nativeAd.setAdListener(new NativeAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e(TAG, "onError: " + adError.getErrorMessage());
            // Set on error as well, so isLoadFinished means the attempt ended, not that an ad
            // exists.
            adLoaded = true;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.e(TAG, "onAdLoaded: ");
            adLoaded = true;
            if (callback != null) {
                callback.onAdReady();
            } else {
                NativeAdManager.getInstance().notifyListeners();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }
    });
    // Request an ad
    if (Build.VERSION.SDK_INT >= 11) {
        // Below API 11 no request is made, so adLoaded stays false.
        nativeAd.loadAd();
    }
}

public boolean isAdLoaded() {
    return nativeAd.isAdLoaded();
}

public boolean isLoadFinished() {
    return adLoaded;
}

public NativeAd getNativeAd() {
    return nativeAd;
}

}
