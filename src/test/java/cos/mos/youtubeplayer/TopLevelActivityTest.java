/*
 * Checks that the launcher shows three tabs titled Music, YouTube and Karaoke. It also checks that
 * an intent carrying the boolean extra "JumpToYoutube" opens it with the YouTube tab selected. The
 * server is started once per class, and services are stopped after each test.
 */
package cos.mos.youtubeplayer;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopLevelActivityTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void opensOnThreeTabsAndJumpsToYoutube() throws Exception {
        AppHost.setUpDevice();
        TopLevelActivity activity = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.top_level_tabs);
        // The titles are read by menu position, so the order Music, YouTube, Karaoke is part of
        // what is checked.
        assertEquals(3, tabs.getMenu().size());
        assertEquals("Music", tabs.getMenu().getItem(0).getTitle().toString());
        assertEquals("YouTube", tabs.getMenu().getItem(1).getTitle().toString());
        assertEquals("Karaoke", tabs.getMenu().getItem(2).getTitle().toString());

        Intent jump = new Intent(RuntimeEnvironment.getApplication(), TopLevelActivity.class)
                .putExtra("JumpToYoutube", true);
        // A second activity is built from this intent, and it must select the YouTube tab when it
        // is set up.
        TopLevelActivity jumped = Robolectric.buildActivity(TopLevelActivity.class, jump).setup().get();
        BottomNavigationView jumpedTabs = jumped.findViewById(R.id.top_level_tabs);
        assertEquals(R.id.tab_youtube, jumpedTabs.getSelectedItemId());
    }
}
