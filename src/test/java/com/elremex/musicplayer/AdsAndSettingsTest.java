/*
 * Robolectric tests that drive the player's settings screens, its song list with ad rows, and
 * interstitial pacing through the launcher activity. Each test starts from AppHost.newProcess and
 * ends with AppHost.stopServices. Timing is controlled with idle, which advances the paused main
 * looper, and with AppHost.run for longer real waits. The interstitial test reads the static
 * MainActivity.interstitialPending flag and the latest shadow dialog after each bring-to-front.
 */
package com.elremex.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elremex.musicplayer.activities.ColorSelectionActivity;
import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.activities.SettingsActivity;
import com.elremex.musicplayer.adapters.AdViewHolder;
import com.elremex.musicplayer.adapters.SongAdapter;
import com.elremex.musicplayer.dialog.LoadingDialog;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.ReverbPreset;
import com.elremex.musicplayer.util.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cos.mos.youtubeplayer.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's settings pages, its native ad rows and its interstitial pacing, on the ad
 * stand-ins. The host activity is the player's MainActivity (the launcher extends it).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndSettingsTest {

    /** The interstitial pacing is static: an earlier test class may have left it set. */
    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    private static void idle(long millis) {
        // idleFor runs every main-looper task due within the interval, so idle(0) runs only tasks
        // already due, such as posted fragment transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void settingsOpenLicencesPrivacyAndThemeColour() throws Exception {
        AppHost.setUpDevice();
        // the launcher's menu on the Music tab opens the player's settings
        Activity caller = Robolectric.buildActivity(cos.mos.youtubeplayer.TopLevelActivity.class).setup().get();
        // The shadow only records the intent started by the menu click; getNextStartedActivity
        // removes and returns it, so it can be checked and then used to build the real settings
        // activity.
        shadowOf(caller).clickMenuItem(cos.mos.youtubeplayer.R.id.top_level_menu_settings);
        Intent opened = shadowOf(caller).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("navigate_settings", opened.getAction());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        settings.findViewById(R.id.settings_licenses).performClick();
        // The licences page is shown through posted work, so the title is read only after the
        // looper has run it.
        idle(0);
        assertEquals("Licenses", settings.getSupportActionBar().getTitle().toString());
        WebView page = settings.findViewById(R.id.licenses_webview);
        // The shadow WebView loads nothing; it only records the last URL it was asked to load.
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());

        // Going back returns to the settings list, so the next entry's view can be found and
        // clicked.
        settings.onBackPressed();
        idle(0);
        settings.findViewById(R.id.settings_privacy).performClick();
        idle(0);
        assertEquals("Privacy policy", settings.getSupportActionBar().getTitle().toString());

        settings.onBackPressed();
        idle(0);
        settings.findViewById(R.id.settings_theme_color).performClick();
        Intent colours = shadowOf(settings).getNextStartedActivity();
        // The colour screen is built from the intent the theme entry started, and the looper is
        // idled before its swatches are read.
        ColorSelectionActivity selection = Robolectric.buildActivity(ColorSelectionActivity.class, colours).setup().get();
        idle(0);
        LinearLayout swatches = selection.findViewById(R.id.color_swatches);
        // The fourth swatch (index 3) must set both the accent colour and the toolbar's primary
        // colour from index 3 of the preset arrays, so swatch order has to match array order.
        swatches.getChildAt(3).performClick();
        assertEquals(ReverbPreset.accentColors[3], com.afollestad.appthemeengine.Config.c(selection, ThemeUtils.getBrandTag()));
        ColorDrawable toolbar = (ColorDrawable) selection.findViewById(R.id.toolbar).getBackground();
        assertEquals(ReverbPreset.primaryColors[3], toolbar.getColor());
    }

    @Test
    public void adRowJoinsTheSongListOnceAnAdHasLoaded() {
        // A plain activity serves as context; the adapter and loader need no launcher.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Song> songs = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            songs.add(new Song(i, "Song " + i, "Artist", "Album", 1, "/music/" + i + ".mp3"));
        }
        MediaLoader loader = new MediaLoader(activity);
        final SongAdapter adapter = new SongAdapter(activity, songs, false, 0, loader);
        loader.addListener(new MediaLoader.MediaListener() {
            @Override
            public void onAdLoaded() {
                // Rebuilding on each loaded ad is what adds the ad row to the list.
                adapter.rebuildItems();
            }
        });
        // Six songs plus the shuffle row give 7 rows before any ad has loaded.
        assertEquals(7, adapter.getItemCount()); // the shuffle row and the songs

        // After 100 ms the loader holds 3 ads, yet the list grows by only one row, from 7 to 8.
        idle(100);
        assertEquals(3, loader.getAdCount());
        assertEquals(8, adapter.getItemCount());
        ViewGroup parent = new FrameLayout(activity);
        // The view type comes from the position, so position 4 must be the ad row for the cast to
        // AdViewHolder to succeed.
        AdViewHolder row = (AdViewHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(4));
        row.bind(4);
        assertEquals("Ad", ((TextView) row.itemView.findViewById(R.id.native_ad_title)).getText().toString());

        // a released pool has no ads left: the list is rebuilt without ad rows
        loader.release();
        // After release the ad count is zero, so the rebuild drops back to the shuffle row and six
        // songs.
        adapter.rebuildItems();
        assertEquals(7, adapter.getItemCount());
    }

    /**
     * Brings the launcher to the front, which asks for an interstitial; true when the host was told
     * one is coming (message 5).
     */
    private static boolean askForInterstitial(ActivityController<?> launcher) {
        // Pausing and resuming the launcher counts as bringing it to the front, which is what
        // triggers the request.
        launcher.pause().resume();
        idle(0);
        // The flag is read straight after idle(0), while a pending interstitial still shows the
        // loading dialog.
        boolean coming = MainActivity.interstitialPending;
        if (coming) {
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Within 1.5 s the pending state must clear and the loading dialog must close, whether or
        // not an interstitial was coming.
        idle(1500);
        assertFalse(MainActivity.interstitialPending);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return coming;
    }

    @Test
    public void interstitialsShowAtMostTwicePerMinute() throws Exception {
        AppHost.setUpDevice();
        // the launcher, a MainActivity, starts the interstitial service; no ad has loaded at its start
        ActivityController<cos.mos.youtubeplayer.TopLevelActivity> launcher =
                Robolectric.buildActivity(cos.mos.youtubeplayer.TopLevelActivity.class).setup();
        idle(0);
        // Right after launch no interstitial is pending.
        assertFalse(MainActivity.interstitialPending);

        // The first request waits 2 s after launch. Three requests 5 s apart then fall within one
        // minute: the first two are granted and the third is refused.
        AppHost.run(Duration.ofSeconds(2));
        assertTrue(askForInterstitial(launcher));
        idle(5000);
        assertTrue(askForInterstitial(launcher));
        idle(5000);
        assertFalse(askForInterstitial(launcher));
    }
}
