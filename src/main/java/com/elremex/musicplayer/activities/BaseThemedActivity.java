/*
 * Base of the player's own screens: they run in the theme the App Theme Engine was configured with
 * at start (MusicPlayerApp sets AppThemeLight for the ThemeUtils key).
 */
package com.elremex.musicplayer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elremex.musicplayer.R;

public class BaseThemedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeLight);
        super.onCreate(savedInstanceState);
    }
}
