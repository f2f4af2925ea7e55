/*
 * Holds one process-wide ad provider, created by initialize: the real manager from API 11 on and a
 * NoOpAdManager below. getAd hands out the n-th loaded ad and moves it to that index in adList.
 * notifyListeners calls every MediaChangeListener under the same lock, and NativeAdWrapper
 * triggers it when an ad loads without its own callback.
 */
package com.elremex.musicplayer.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loaded native ads and notifies listeners when an ad becomes available.
 */
public class NativeAdManager implements AdProvider {

private static final int NATIVE_COUNT = 0;


private Context context;
protected List<NativeAdWrapper> adList = new ArrayList<>();

private static NativeAdManager instance;


public interface MediaChangeListener {

    void onAdLoaded();
}

protected List<MediaChangeListener> listeners = new ArrayList<>();

public NativeAdManager(Context context) {
    this.context = context;
}

public static void initialize(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        // Only the first call creates the instance; later calls keep it, even when given another
        // context.
        if (instance == null) {
            instance = new NativeAdManager(context);
        }
    } else {
        if (instance == null) {
            instance = new NoOpAdManager();
        }
    }
}

/**
 * Returns null until initialize has run.
 */
public static NativeAdManager getInstance() {
    return instance;
}

public NativeAdManager() {
}

@Override
public NativeAdWrapper getAd(int position) {
    synchronized (this) {
        NativeAdWrapper nativeAdWrapper = null;
        int adPos = 0;
        // Counts loaded ads only. With [A loaded, B not, C loaded] and position 1, C is found,
        // removed and reinserted at index 1, giving [A, C, B]. With fewer loaded ads, null is
        // returned and the list is untouched.
        for (int i = 0; i < adList.size(); i++) {
            NativeAdWrapper wrapper = adList.get(i);
            if (wrapper.isAdLoaded()) {
                if (adPos == position) {
                    nativeAdWrapper = wrapper;
                    break;
                }
                adPos++;
            }
        }
        if (nativeAdWrapper == null) {
            return null;
        }

        adList.remove(nativeAdWrapper);
        if (position <= adList.size() && position >= 0) {
            adList.add(position, nativeAdWrapper);
        } else {
            return null;
        }
        return nativeAdWrapper;
    }
}


public void notifyListeners() {
    synchronized (this) {
        for (int i = 0; i < listeners.size(); i++) {
            Log.d("NativeAdManager", listeners.get(i).toString());
            listeners.get(i).onAdLoaded();
        }
    }
}
}
