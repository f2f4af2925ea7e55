/*
 * The time from which songs count as recently added (0 at first). Clearing the recently added
 * playlist stores the current time here.
 */
package com.elremex.musicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elremex.musicplayer.MusicPlayerApp;

public class LastAddedStore {

    private static final String PREFS_NAME = "LastAddedStore";
    private static final String KEY_TIME = "last_added_time";

    private static LastAddedStore instance;

    private final SharedPreferences preferences;

    private LastAddedStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LastAddedStore getInstance() {
        if (instance == null) {
            instance = new LastAddedStore(MusicPlayerApp.appContext);
        }
        return instance;
    }

    public long getTime() {
        return preferences.getLong(KEY_TIME, 0L);
    }

    public void setTime(long millis) {
        preferences.edit().putLong(KEY_TIME, millis).apply();
    }
}
