/*
 * Reads the albums page's settings from the default SharedPreferences through one lazily created
 * instance. The stored view mode name is turned back into a Constants.ViewMode, and GRID2 is used
 * when nothing is stored. The ad switch is not stored here but taken from EqualizerSettings.
 */
package com.elremex.musicplayer.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.util.EqualizerSettings;

/**
 * The albums page's settings: its view mode (a grid of two by default) and whether it shows ads.
 */
public class AppSettings {
    private static final String KEY_ALBUM_VIEW_MODE = "album_view_mode";

    private static AppSettings instance;

    private final SharedPreferences preferences;

    private AppSettings() {
        preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayerApp.appContext);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public Constants.ViewMode getViewMode() {
        // valueOf throws IllegalArgumentException when the stored string names no ViewMode
        // constant.
        return Constants.ViewMode.valueOf(preferences.getString(KEY_ALBUM_VIEW_MODE,
                Constants.ViewMode.GRID2.name()));
    }

    public boolean isAdvertises() {
        return EqualizerSettings.getInstance().isAdsEnabled();
    }
}
