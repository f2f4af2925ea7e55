package com.elremex.musicplayer.fragments;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.elremex.musicplayer.util.NativeAdManager;

/**
 * Base of the home pages. onResume (also called by HomeFragment when its page is selected) runs
 * the page-shown hook, where a page reloads its data if the library changed; a loaded ad asks the
 * page to refresh its list through scheduleRefresh.
 */
public abstract class BaseFragment extends Fragment implements NativeAdManager.MediaChangeListener {
    protected Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        c();
    }

    /**
     * The page is shown.
     */
    public void c() {
        onPageShown();
    }

    public void onPageShown() {
    }

    /**
     * Reloads the page's data.
     */
    protected void refreshIfNeeded() {
    }

    protected void refreshContent() {
    }

    protected void onDataReset() {
    }

    @Override
    public void onAdLoaded() {
        scheduleRefresh();
    }

    public void scheduleRefresh() {
    }
}
