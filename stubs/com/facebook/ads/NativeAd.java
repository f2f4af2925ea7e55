// Stand-in for Facebook Audience Network's NativeAd (not served): no network. loadAd() answers on
// the main Handler with one plain placeholder ad (text fields "Ad"); clicks go nowhere.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    private static final String PLACEHOLDER = "Ad";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub's loadAd makes no request and always answers with onAdLoaded on the main thread;
     * the real Audience Network SDK fetches an ad and can call onError instead.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        return PLACEHOLDER;
    }

    public String getAdBodyText() {
        return PLACEHOLDER;
    }

    public String getAdCallToAction() {
        return PLACEHOLDER;
    }

    public boolean hasCallToAction() {
        return true;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}
