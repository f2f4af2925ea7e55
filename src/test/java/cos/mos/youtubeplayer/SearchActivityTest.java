/*
 * Exercises the search screen against the server started for the class. The first test opens the
 * screen from the YouTube tab and runs typed queries. It checks the result order, a search history
 * capped at five, the failure and retry views while the API root points elsewhere, the back
 * button, and the result returned for a bottom-nav tab. The second test checks paging: a first
 * page of 50, then the next 10 once the list nears its end. Both tests wait with searched, which
 * holds once loading has stopped and the query heads the history.
 */
package cos.mos.youtubeplayer;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cos.mos.youtubeplayer.cache.HostSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Data API search screen, opened from the YouTube tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void typedQueriesListResultsInOrderKeepFiveSearchesAndReturnTheTab() throws Exception {
        AppHost.setUpDevice();
        // the YouTube tab's search opens the screen for a result
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        ((BottomNavigationView) top.findViewById(R.id.top_level_tabs)).setSelectedItemId(R.id.tab_youtube);
        top.openSearch();
        Intent intent = shadowOf(top).getNextStartedActivity();
        // The YouTube tab's search must start SearchActivity; the screen is then built from that
        // same intent.
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_activity_search_view);

        // Passing true submits the query as if the user pressed search.
        searchView.setQuery("harbour lights", true);
        assertTrue(AppHost.runUntil(Duration.ofSeconds(20), () -> searched(activity, "harbour lights")));
        assertEquals(3, activity.presenter.getCount());
        assertEquals("Harbour Lights - Slow Tide", activity.presenter.getItem(0).title);
        assertEquals("Harbour Lights - Lantern Row", activity.presenter.getItem(1).title);
        assertEquals("Harbour Lights - Salt and Rain", activity.presenter.getItem(2).title);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_activity_result).getVisibility());

        // the same query again, then five others: the history keeps the last five, newest first
        for (String query : new String[]{"harbour lights", "north", "paper", "rain", "golden", "quiet"}) {
            assertTrue(activity.presenter.submitSearch(query));
            assertTrue(AppHost.runUntil(Duration.ofSeconds(20), () -> searched(activity, query)));
        }
        assertEquals(5, activity.presenter.getHistoryCount());
        assertEquals("quiet", activity.presenter.getHistoryItem(0).content);
        assertEquals("north", activity.presenter.getHistoryItem(4).content);
        // Deleting the newest entry makes "golden" the head; runUntil's result is not asserted,
        // and the line after it checks instead.
        activity.presenter.deleteHistoryItem(0);
        AppHost.runUntil(Duration.ofSeconds(10), () -> "golden".equals(activity.presenter.getHistoryItem(0).content));
        assertEquals("golden", activity.presenter.getHistoryItem(0).content);

        // server failure shows the retry view; retry answers once the server is back
        String root = System.getProperty(HostSettings.API_ROOT_KEY);
        // Until the root is restored, requests go to this address, which the test expects to fail.
        System.setProperty(HostSettings.API_ROOT_KEY, "http://127.0.0.1:1/");
        searchView.setQuery("north road", true);
        AppHost.runUntil(Duration.ofSeconds(20), () -> activity.findViewById(R.id.activity_search_failed).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_search_failed).getVisibility());
        System.setProperty(HostSettings.API_ROOT_KEY, root);
        activity.findViewById(R.id.activity_search_retry).performClick();
        AppHost.runUntil(Duration.ofSeconds(20), () -> searched(activity, "north road"));
        // After the retry, the restored server answers "north road" with four results.
        assertEquals(4, activity.presenter.getCount());

        // back returns to the history first; the bottom navigation returns the chosen tab
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_activity_history).getVisibility());
        BottomNavigationViewEx nav = activity.findViewById(R.id.search_activity_bottom_nav);
        nav.setSelectedItemId(R.id.bottom_nav_favorite);
        // Choosing a tab finishes the screen with result code 56789.
        assertEquals(56789, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageInOrder() throws Exception {
        AppHost.setUpDevice();
        // Started directly, without the launcher, with the trending tab passed under
        // BOTTOM_NAV_KEY.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.BOTTOM_NAV_KEY, R.id.bottom_nav_trending);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((SearchView) activity.findViewById(R.id.search_activity_search_view)).setQuery("etude", true);
        assertTrue(AppHost.runUntil(Duration.ofSeconds(20), () -> searched(activity, "etude")));
        assertEtudes(activity, 50);

        // the next page loads once the list shows the row five from its end (the loading footer is the last row)
        RecyclerView list = activity.findViewById(R.id.search_activity_result);
        // 50 results plus the loading footer make 51 rows; the row five from the end is 51 − 5 =
        // 46, which starts the next page request.
        list.scrollToPosition(46);
        AppHost.layout(list, 1920);
        // scrolled on to the footer while the next page is asked for, it shows its loading indicator
        list.scrollToPosition(50);
        AppHost.layout(list, 1920);
        // Still 50 while the next page is on its way, which is why the footer shows its indicator.
        assertEquals(50, activity.presenter.getCount());
        View footer = list.getLayoutManager().findViewByPosition(50);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loading_item_loading_indicator).getVisibility());
        // The second page adds ten, giving Etude 1 to Etude 60 in order.
        assertTrue(AppHost.runUntil(Duration.ofSeconds(20), () -> activity.presenter.getCount() == 60));
        assertEtudes(activity, 60);
    }

    /** The list holds "Etude 1" .. "Etude count", in order. */
    private static void assertEtudes(SearchActivity activity, int count) {
        assertEquals(count, activity.presenter.getCount());
        for (int i = 0; i < count; i++) {
            assertEquals("Etude " + (i + 1), activity.presenter.getItem(i).title);
        }
    }

    /** The results of query have arrived and it heads the history. */
    private static boolean searched(SearchActivity activity, String query) {
        // Checking the head of the history as well as the indicator keeps an earlier search's
        // finished state from passing for a new query.
        return activity.findViewById(R.id.search_activity_loading_indicator).getVisibility() != View.VISIBLE
                && activity.presenter.getHistoryCount() > 0 && query.equals(activity.presenter.getHistoryItem(0).content);
    }
}
