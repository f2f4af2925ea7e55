package cos.mos.youtubeplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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

/** Y3: a list played from a screen (here the search results) goes to the floating player. */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayerTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void playingAListShowsTheFloatingPlayerAndNextMovesOn() throws Exception {
        AppHost.setUpDevice();
        Application app = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra(SearchActivity.BOTTOM_NAV_KEY, R.id.bottom_nav_trending))
                .setup().get();
        activity.injector.submitSearch("harbour lights");
        AppHost.run(Duration.ofSeconds(2));

        // without the overlay permission the player waits and the permission dialog is shown
        ShadowSettings.setCanDrawOverlays(false);
        activity.injector.playItem(0);
        AppHost.run(Duration.ofMillis(500));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(floatingWindow(app) == null || floatingWindow(app).getVisibility() != View.VISIBLE);

        ShadowSettings.setCanDrawOverlays(true);
        activity.injector.playItem(0);
        AppHost.run(Duration.ofSeconds(2));
        View window = floatingWindow(app);
        assertEquals(View.VISIBLE, window.getVisibility());
        TextView title = window.findViewById(R.id.now_playing_title);
        assertEquals("Harbour Lights - Slow Tide", title.getText().toString());

        window.findViewById(R.id.now_playing_next).performClick();
        AppHost.run(Duration.ofSeconds(1));
        assertEquals("Harbour Lights - Lantern Row", title.getText().toString());
    }

    /** The floating player's window: the one of the windows added that holds the player's title. */
    private static View floatingWindow(Application app) {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.now_playing_title) != null) {
                return view;
            }
        }
        return null;
    }
}
