/*
 * The key under which the App Theme Engine keeps the player's theme (colours set at start by
 * MusicPlayerApp and by ColorSelectionActivity). Callers ask for it under three names.
 */
package com.elremex.musicplayer.util;

public class ThemeUtils {

    private static final String THEME_KEY = "light_theme";

    public static String getBrandTag() {
        return THEME_KEY;
    }

    public static String getThemeKey() {
        return THEME_KEY;
    }

    public static String getCurrentTheme() {
        return THEME_KEY;
    }
}
