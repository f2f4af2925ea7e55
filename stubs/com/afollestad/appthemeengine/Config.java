// Stand-in for App Theme Engine's Config (not served): reads a key's theme colours from
// SharedPreferences (written by a_2.ConfigBuilder), with light-theme defaults.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

    static final String KEY_CONFIGURED = "is_configured";
    static final String KEY_ACTIVITY_THEME = "activity_theme";
    static final String KEY_PRIMARY_COLOR = "primary_color";
    static final String KEY_ACCENT_COLOR = "accent_color";
    static final String KEY_ON_PRIMARY_COLOR = "on_primary_color";
    static final String KEY_COLORED_NAV_BAR = "colored_nav_bar";
    static final String KEY_MATERIAL_DIALOGS = "material_dialogs";

    static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("ate_" + key, Context.MODE_PRIVATE);
    }

    /** accentColor */
    public static int c(Context context, String key) {
        return prefs(context, key).getInt(KEY_ACCENT_COLOR, 0xFFFF4081);
    }

    /** textColorPrimary */
    public static int d(Context context, String key) {
        return 0xDE000000;
    }

    /** textColorSecondary */
    public static int e(Context context, String key) {
        return 0x8A000000;
    }
}
