/*
 * The player's settings kept in the default SharedPreferences: equalizer switch and reverb index,
 * song sort order, the last library page, list ads, and whether plugging in earphones starts
 * playback (the key of the music settings screen's preference).
 */
package com.elremex.musicplayer.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.elremex.musicplayer.MusicPlayerApp;

public class EqualizerSettings {

    private static final String KEY_EQUALIZER_ENABLED = "equalizer_enabled";
    private static final String KEY_REVERB = "equalizer_reverb";
    private static final String KEY_SONG_SORT_ORDER = "song_sort_order";
    private static final String KEY_LAST_PAGE = "last_library_page";
    private static final String KEY_PLAY_ON_EARPHONE = "key_play_earphone";

    private static EqualizerSettings instance;

    private final SharedPreferences preferences;

    private EqualizerSettings() {
        preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayerApp.appContext);
    }

    public static synchronized EqualizerSettings getInstance() {
        if (instance == null) {
            instance = new EqualizerSettings();
        }
        return instance;
    }

    public boolean isEqualizerEnabled() {
        return preferences.getBoolean(KEY_EQUALIZER_ENABLED, false);
    }

    public void setEqualizerEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_EQUALIZER_ENABLED, enabled).apply();
    }

    public int getReverb() {
        return preferences.getInt(KEY_REVERB, 0);
    }

    public void setReverb(int index) {
        preferences.edit().putInt(KEY_REVERB, index).apply();
    }

    public String getSongSortOrder() {
        return preferences.getString(KEY_SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setSongSortOrder(String orderBy) {
        preferences.edit().putString(KEY_SONG_SORT_ORDER, orderBy).apply();
    }

    public boolean shouldSaveLastPage() {
        return true;
    }

    public void saveLastPage(int page) {
        preferences.edit().putInt(KEY_LAST_PAGE, page).apply();
    }

    /**
     * List ads are shown to every user: there is no paid version that turns them off.
     */
    public boolean isAdsEnabled() {
        return true;
    }

    public boolean isPlayOnEarphone() {
        return preferences.getBoolean(KEY_PLAY_ON_EARPHONE, false);
    }
}
