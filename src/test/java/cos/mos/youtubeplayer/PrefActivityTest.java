/*
 * Opens the settings screen from the launcher's menu and clicks preferences one by one. Each click
 * must either store a value, change the night mode, or start the page for that preference. It also
 * checks that the license page loads its bundled asset. Finally it checks that re-creating the
 * screen leaves exactly one fragment. The click helper finds each preference in the
 * SettingsFragment tagged "pref" and runs the main looper briefly after each click.
 */
package cos.mos.youtubeplayer;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings open from the launcher and each preference does what PrefActivity's handler says. */
@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    @Test
    public void preferencesStoreTheirValuesAndOpenTheirPages() throws Exception {
        AppHost.setUpDevice();
        // the launcher's menu opens the settings, on the YouTube tab
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        ((android.support.design.widget.BottomNavigationView) top.findViewById(R.id.top_level_tabs))
                .setSelectedItemId(R.id.tab_youtube);
        // Clicking the menu item only records a started intent; the next line builds PrefActivity
        // from that intent.
        shadowOf(top).clickMenuItem(R.id.top_level_menu_settings);
        ActivityController<PrefActivity> controller =
                Robolectric.buildActivity(PrefActivity.class, shadowOf(top).getNextStartedActivity()).setup();
        PrefActivity activity = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Each switch starts unset (read with default false), so one click must leave it stored as
        // true.
        click(activity, R.string.preference_key_stream_via_wifi_only);
        assertTrue(prefs.getBoolean(activity.getString(R.string.preference_key_stream_via_wifi_only), false));
        click(activity, R.string.key_play_earphone);
        assertTrue(prefs.getBoolean(activity.getString(R.string.key_play_earphone), false));
        click(activity, R.string.preference_key_daynight_mode);
        // The night mode is a process-wide static in AppCompatDelegate, so the next line sets it
        // back to NO so that later code starts from day mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        click(activity, R.string.preference_key_privacy_policy);
        // Robolectric records started activities without launching them, so the check compares
        // only the component's class name.
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.string.setting_key_license);
        assertEquals(LicenseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // For the same reason, LicenseActivity is built separately to inspect what its WebView
        // loaded.
        LicenseActivity licenses = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        WebView page = licenses.findViewById(R.id.activity_licenses_webview);
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());

        // re-created, the screen reuses its settings list instead of stacking a second one
        controller.recreate();
        // After recreate the fragment manager must still hold one fragment, which would be two if
        // the screen added a new settings fragment on each creation.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    private static void click(PrefActivity activity, int key) throws InterruptedException {
        // The cast and the tag lookup assume the fragment is a SettingsFragment added with tag
        // "pref"; if it is missing, findFragmentByTag returns null and the next line throws.
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("pref");
        Preference preference = fragment.findPreference(activity.getString(key));
        preference.performClick();
        // 200 ms on the looper lets the preference's click handler finish before the caller
        // asserts.
        AppHost.run(Duration.ofMillis(200));
    }
}
