/*
 * Drives the app from the launcher's YouTube tab into the search screen, searches, and plays the
 * first result in the floating player. Playback is tried twice. The first try, without the overlay
 * permission, must show a dialog and no player. The second, with the permission, must bring up a
 * window whose title, Next button, queue and Wi-Fi-only notice are then checked. The server is
 * started once for the class by AppHost.startServer, and AppHost.stopServices runs after each
 * test. floatingWindow finds the player among the windows that Robolectric's window manager has
 * recorded.
 */
package cos.mos.youtubeplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A list played from a screen (the search results of the YouTube tab) goes to the floating player. */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayerTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void playingAListShowsTheFloatingPlayerAndNextMovesOn() throws Exception {
        AppHost.setUpDevice();
        Application app = RuntimeEnvironment.getApplication();
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        ((BottomNavigationView) top.findViewById(R.id.top_level_tabs)).setSelectedItemId(R.id.tab_youtube);
        top.openSearch();
        // The search screen is built from the intent the launcher actually started, so it receives
        // whatever extras openSearch put on it.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(top).getNextStartedActivity())
                .setup().get();
        activity.presenter.submitSearch("harbour lights");
        // runUntil reports whether the condition became true within the limit; here the three
        // "harbour lights" results must arrive within 20 seconds.
        assertTrue(AppHost.runUntil(Duration.ofSeconds(20), () -> activity.presenter.getCount() == 3));

        // without the overlay permission the player waits and the permission dialog is shown
        ShadowSettings.setCanDrawOverlays(false);
        activity.presenter.playItem(0);
        // Half a second of running lets the permission dialog be created before it is looked up.
        AppHost.run(Duration.ofMillis(500));
        assertNotNull(ShadowDialog.getLatestDialog());
        // The player passes this check if its window was never added (null) or if it was added but
        // is not visible.
        assertTrue(floatingWindow(app) == null || floatingWindow(app).getVisibility() != View.VISIBLE);

        ShadowSettings.setCanDrawOverlays(true);
        activity.presenter.playItem(0);
        assertTrue(AppHost.runUntil(Duration.ofSeconds(10), () -> floatingWindow(app) != null
                && floatingWindow(app).getVisibility() == View.VISIBLE));
        // One more second lets the first title settle after the window first turns visible.
        AppHost.run(Duration.ofSeconds(1));
        View window = floatingWindow(app);
        assertEquals(View.VISIBLE, window.getVisibility());
        TextView title = window.findViewById(R.id.now_playing_title);
        assertEquals("Harbour Lights - Slow Tide", title.getText().toString());

        // Next moves from result 0, "Slow Tide", to result 1, "Lantern Row".
        window.findViewById(R.id.now_playing_next).performClick();
        AppHost.run(Duration.ofSeconds(1));
        assertEquals("Harbour Lights - Lantern Row", title.getText().toString());

        // the queue shows the three videos; a tap on the last plays it
        AppHost.layout(window, 1920);
        // getChildCount counts only laid-out rows, so the window is laid out 1920 px tall first;
        // all three videos fit in that height.
        RecyclerView queue = window.findViewById(R.id.view_now_playing_recycler_view);
        assertEquals(3, queue.getChildCount());
        // Child 2 is the third row, "Salt and Rain".
        queue.getChildAt(2).performClick();
        AppHost.run(Duration.ofSeconds(1));
        assertEquals("Harbour Lights - Salt and Rain", title.getText().toString());

        // streaming over Wi-Fi only (a setting) while on mobile data: the no-Wi-Fi image, until switched off
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String wifiOnly = app.getString(R.string.preference_key_stream_via_wifi_only);
        View noWifi = window.findViewById(R.id.now_playing_no_wifi_notification);
        // commit writes synchronously, and the 300 ms run that follows lets the player react to
        // the changed preference.
        prefs.edit().putBoolean(wifiOnly, true).commit();
        AppHost.run(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, noWifi.getVisibility());
        prefs.edit().putBoolean(wifiOnly, false).commit();
        AppHost.run(Duration.ofMillis(300));
        assertEquals(View.GONE, noWifi.getVisibility());
    }

    /** The floating player's window: the one of the windows added that holds the player's title. */
    private static View floatingWindow(Application app) {
        // The lookup goes through the application's window manager, not an activity's, because the
        // floating player's window is added at that level.
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // Returns the first added window that contains a now_playing_title view, or null when no
        // such window exists.
        for (View view : views) {
            if (view.findViewById(R.id.now_playing_title) != null) {
                return view;
            }
        }
        return null;
    }
}
