/*
 * A pool of native ads for one list screen (not a media query): it requests its ads when created,
 * tells its listeners each time one has loaded so the list can insert ad rows, and hands the
 * loaded ads to the rows through NativeAdManager.getAd. The screen releases it when destroyed.
 */
package com.elremex.musicplayer.util;

import android.content.Context;

public class MediaLoader extends NativeAdManager {

    private static final int DEFAULT_COUNT = 3;

    /**
     * Told when an ad of the pool has loaded.
     */
    public interface MediaListener extends NativeAdManager.MediaChangeListener {
    }

    public MediaLoader(Context context) {
        this(context, DEFAULT_COUNT);
    }

    public MediaLoader(Context context, int count) {
        super(context);
        for (int i = 0; i < count; i++) {
            adList.add(new NativeAdWrapper(context, i, new NativeAdWrapper.AdReadyListener() {
                @Override
                public void onAdReady() {
                    notifyListeners();
                }
            }));
        }
    }

    public void addListener(MediaListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public void removeListener(MediaListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    /**
     * Number of ads loaded so far.
     */
    public int getAdCount() {
        synchronized (this) {
            int count = 0;
            for (NativeAdWrapper wrapper : adList) {
                if (wrapper.isAdLoaded())
                    count++;
            }
            return count;
        }
    }

    public int countReadyAds() {
        return getAdCount();
    }

    /**
     * True once every request of the pool has answered (loaded or failed).
     */
    public boolean isAdLoaded() {
        synchronized (this) {
            for (NativeAdWrapper wrapper : adList) {
                if (!wrapper.isLoadFinished())
                    return false;
            }
            return true;
        }
    }

    public boolean areAdsReady() {
        return isAdLoaded();
    }

    public boolean isReady() {
        return isAdLoaded();
    }

    public void release() {
        synchronized (this) {
            for (NativeAdWrapper wrapper : adList) {
                wrapper.getNativeAd().destroy();
            }
            adList.clear();
        }
    }

    public void recycleAds() {
        release();
    }
}
