/*
 * Checks the YouTube tab of TopLevelActivity against the locally served home feed. openYoutubeTab
 * selects the tab and polls until the feed has rows or its failure indicator shows. feed lays the
 * list out tall enough to hold every row, and section finds a block by its title text. One test
 * opens a section's "more" list inside the activity and one of its items as
 * NewPlaylistItemActivity. Another points the content origin at a dead address to see the failure
 * indicator and then a later successful retry. The last shows a section list on its own screen in
 * YoutubeListActivity.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.YoutubeListActivity;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader;
import cos.mos.youtubeplayer.cache.HostSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The YouTube tab from the program's start: the home feed of the stand-in, its "more" lists and items; a list on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class NewYoutubeFragmentTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    private static TopLevelActivity openYoutubeTab() throws Exception {
        AppHost.setUpDevice();
        TopLevelActivity activity = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.top_level_tabs)).setSelectedItemId(R.id.tab_youtube);
        AppHost.run(Duration.ofSeconds(2));
        RecyclerView feed = activity.findViewById(R.id.fragment_new_youtube_recycler_view);
        // Polls at most 40 times at 250 ms each, about ten more seconds. It stops early once rows
        // arrive or the failure indicator is visible, so both a loading feed and a failed one
        // return without waiting the full time.
        for (int i = 0; i < 40 && feed.getAdapter().getItemCount() == 0
                && activity.findViewById(R.id.fragment_new_youtube_failed_indicator).getVisibility() != View.VISIBLE; i++) {
            AppHost.run(Duration.ofMillis(250));
        }
        return activity;
    }

    private static RecyclerView feed(TopLevelActivity activity) {
        RecyclerView feed = activity.findViewById(R.id.fragment_new_youtube_recycler_view);
        // At 20000 pixels tall, every feed row becomes a child view, so section can scan them all.
        AppHost.layout(feed, 20000);
        return feed;
    }

    /** The section block whose title is title. */
    private static View section(RecyclerView feed, String title) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView titleView = feed.getChildAt(i).findViewById(R.id.new_youtube_item_recycler_view_title);
            // Rows without a title view, such as the header and the ad row, drop out through the
            // null check.
            if (titleView != null && title.contentEquals(titleView.getText())) return feed.getChildAt(i);
        }
        // A missing section fails the test with its title in the message rather than returning
        // null.
        throw new AssertionError("no section " + title);
    }

    @Test
    public void feedShowsSectionsWhoseMoreAndItemsOpen() throws Exception {
        TopLevelActivity activity = openYoutubeTab();
        RecyclerView feed = feed(activity);
        // header + 5 sections + the ad row at position 2
        assertEquals(7, feed.getAdapter().getItemCount());
        View forYou = section(feed, "For You");

        forYou.findViewById(R.id.new_youtube_item_recycler_view_more).performClick();
        AppHost.run(Duration.ofMillis(300));
        // The "more" click replaces the feed in fragment_container with a YoutubeListFragment
        // holding the section's three items.
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof YoutubeListFragment);
        RecyclerView list = top.getView().findViewById(R.id.fragment_youtube_list_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Pops the list off the back stack, which brings back the feed whose items are clicked
        // next.
        activity.getSupportFragmentManager().popBackStackImmediate();

        RecyclerView items = forYou.findViewById(R.id.new_youtube_item_recycler_view_recycler);
        AppHost.layout(items, 400);
        // The second item of "For You" opens NewPlaylistItemActivity. Its PlaylistItemInfo carries
        // the playlist id PLcatalogPopHits00002 in videoId.
        items.getChildAt(1).findViewById(R.id.new_youtube_sub_item_title).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPlaylistItemActivity.class.getName(), started.getComponent().getClassName());
        NewPlaylistItemActivity.PlaylistItemInfo info = started.getParcelableExtra("info");
        assertNotNull(info);
        assertEquals("PLcatalogPopHits00002", info.videoId);
    }

    @Test
    public void failedFeedRetriesUntilItLoads() throws Exception {
        // Nothing this test starts listens on port 9 of the loopback address, so every content
        // request made there fails.
        String dead = "http://127.0.0.1:9";
        // The property is set before the activity is built, so the feed's first load already uses
        // the dead origin.
        System.setProperty(HostSettings.CONTENT_ORIGIN_KEY, dead);
        TopLevelActivity activity;
        try {
            activity = openYoutubeTab();
            View failed = activity.findViewById(R.id.fragment_new_youtube_failed_indicator);
            assertEquals(View.VISIBLE, failed.getVisibility());
            assertEquals(0, feed(activity).getAdapter().getItemCount());
            // a retry that fails again leaves the next retry working
            activity.findViewById(R.id.fragment_new_youtube_retry).performClick();
            AppHost.run(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, failed.getVisibility());
        } finally {
            // Sits in finally, so the server is started again even if an assertion above fails,
            // and the retry that follows can reach it.
            AppHost.startServer();
        }
        activity.findViewById(R.id.fragment_new_youtube_retry).performClick();
        AppHost.run(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_new_youtube_failed_indicator).getVisibility());
        // Once the retry succeeds, the indicator is gone and the feed has the same seven rows as
        // in the first test.
        assertEquals(7, feed(activity).getAdapter().getItemCount());
    }

    @Test
    public void sectionListStandsAsItsOwnScreen() throws Exception {
        AppHost.setUpDevice();
        List<YoutubeHomeLoader.HomeBlock> blocks = YoutubeHomeLoader.loadHome(RuntimeEnvironment.getApplication())
                .subscribeOn(Schedulers.io()).blockingGet();
        // The second block is the one whose three items also fill the "For You" more list above.
        YoutubeHomeLoader.HomeBlock forYou = blocks.get(1);
        // putParcelableArrayListExtra requires an ArrayList, so the block's items are copied into
        // one. Title and view type travel as separate extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeListActivity.class)
                .putParcelableArrayListExtra(YoutubeListFragment.ITEM_LIST_KEY, new ArrayList<>(forYou.items))
                .putExtra(YoutubeListFragment.TITLE_KEY, forYou.name)
                .putExtra(YoutubeListFragment.VIEW_TYPE_KEY, YoutubeListFragment.VIEW_TYPE_NORMAL);
        YoutubeListActivity activity = Robolectric.buildActivity(YoutubeListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_youtube_list_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
