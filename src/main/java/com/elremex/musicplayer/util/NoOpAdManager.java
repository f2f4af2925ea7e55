package com.elremex.musicplayer.util;

public class NoOpAdManager extends NativeAdManager {

@Override
public NativeAdWrapper getAd(int position) {
    return null;
}

@Override
public void notifyListeners() {

}
}
