/*
 * Drives web search from TopLevelActivity under Robolectric. A menu click opens the search screen.
 * A blank query must start nothing. A real query must add one history row and start
 * WebViewSearchActivity with the encoded results URL, and the row's delete button then empties the
 * history. The captured intent is replayed into a fresh WebViewSearchActivity to check that its
 * WebView loads that URL once and that its WebViewClient leaves in-page links to the WebView. The
 * server starts once for the class, and services stop after every test method.
 */
package cos.mos.youtubeplayer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The web search, opened from the launcher, records its history and opens WebViewSearchActivity on the search URL, loaded once. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSearchTest {
    @After
    public void stopServices() {
        // Runs after every test method, while the server from the @BeforeClass hook stays up for
        // the whole class.
        AppHost.stopServices();
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void searchOpensTheResultsPageOnceAndKeepsHistory() throws Exception {
        AppHost.setUpDevice();
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        shadowOf(top).clickMenuItem(R.id.top_level_menu_web_search);
        AppHost.run(Duration.ofMillis(500));
        SearchView searchView = top.findViewById(R.id.fragment_web_view_search_search_view);
        RecyclerView history = top.findViewById(R.id.fragment_web_view_search_recycler_view);

        // A query of spaces only, submitted with submit set to true, must queue no intent, so
        // getNextStartedActivity returns null here.
        searchView.setQuery("   ", true);
        assertNull(shadowOf(top).getNextStartedActivity());
        searchView.setQuery("rain on glass", true);
        // The history row is written asynchronously, so this polls for up to ten seconds until
        // exactly one entry shows before the started intent is read.
        AppHost.runUntil(Duration.ofSeconds(10), () -> history.getAdapter().getItemCount() == 1);
        Intent opened = shadowOf(top).getNextStartedActivity();
        // Spaces in the query become '+' in search_query, so "rain on glass" turns into
        // "rain+on+glass".
        String url = "https://m.youtube.com/results?search_query=rain+on+glass";
        assertEquals(WebViewSearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra(WebViewSearchActivity.URL_STRING_KEY));
        assertEquals(1, history.getAdapter().getItemCount());

        // the history entry's delete button removes it
        history.measure(0, 0);
        // Robolectric lays nothing out by itself, so the list is measured and laid out at
        // 1080x1920; otherwise findViewHolderForAdapterPosition(0) finds no bound holder to click.
        history.layout(0, 0, 1080, 1920);
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_web_view_history_entries_delete).performClick();
        AppHost.runUntil(Duration.ofSeconds(10), () -> history.getAdapter().getItemCount() == 0);
        assertEquals(0, history.getAdapter().getItemCount());

        // Building the activity from the captured intent hands it the URL extra exactly as the
        // search screen sent it.
        WebViewSearchActivity activity = Robolectric.buildActivity(WebViewSearchActivity.class, opened).setup().get();
        // The WebView is found as the container's first child rather than by an id.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.activity_web_view_search_container)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // a link followed inside the page is left to the WebView: not loaded a second time
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.youtube.com/watch?v=video000007"));
        // shouldOverrideUrlLoading returned false and issued no load of its own, so the last
        // loaded URL is still the results page.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
