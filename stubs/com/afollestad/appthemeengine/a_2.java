// Stand-in for App Theme Engine's ATE class (not served; obfuscated name a_2): config(context, key)
// gives a builder that stores the theme colours of a key in SharedPreferences (read back by Config);
// the apply calls leave the views as they are.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

public final class a_2 {

    /** config(context, key) */
    public static ConfigBuilder a(Context context, String key) {
        return new ConfigBuilder(context, key);
    }

    /** apply(fragment, key) */
    public static void a(Fragment fragment, String key) {
    }

    /** apply(view, key) */
    public static void a(View view, String key) {
    }

    /** applyMenu(activity, key, menu) */
    public static void a(Activity activity, String key, Menu menu) {
    }

    /** The values of one key, written on b() (commit). */
    public static final class ConfigBuilder {

        private final SharedPreferences prefs;
        private final SharedPreferences.Editor editor;

        ConfigBuilder(Context context, String key) {
            prefs = Config.prefs(context, key);
            editor = prefs.edit();
        }

        /** isConfigured */
        public boolean a() {
            return prefs.getBoolean(Config.KEY_CONFIGURED, false);
        }

        /** activityTheme */
        public ConfigBuilder a(int themeRes) {
            editor.putInt(Config.KEY_ACTIVITY_THEME, themeRes);
            return this;
        }

        /** primaryColor */
        public ConfigBuilder c(int color) {
            editor.putInt(Config.KEY_PRIMARY_COLOR, color);
            return this;
        }

        /** accentColor */
        public ConfigBuilder g(int color) {
            editor.putInt(Config.KEY_ACCENT_COLOR, color);
            return this;
        }

        /** text and icon colour on the primary colour */
        public ConfigBuilder e(int color) {
            editor.putInt(Config.KEY_ON_PRIMARY_COLOR, color);
            return this;
        }

        /** coloredNavigationBar */
        public ConfigBuilder a(boolean colored) {
            editor.putBoolean(Config.KEY_COLORED_NAV_BAR, colored);
            return this;
        }

        /** usingMaterialDialogs */
        public ConfigBuilder b(boolean using) {
            editor.putBoolean(Config.KEY_MATERIAL_DIALOGS, using);
            return this;
        }

        /** commit */
        public void b() {
            editor.putBoolean(Config.KEY_CONFIGURED, true).commit();
        }
    }
}
