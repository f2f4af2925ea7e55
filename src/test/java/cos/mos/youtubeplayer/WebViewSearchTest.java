package cos.mos.youtubeplayer;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cos.mos.youtubeplayer.contract.PlaylistEditContract;
import cos.mos.youtubeplayer.presenter.ItemModelFactory;
import cos.mos.youtubeplayer.presenter.WebViewSearchPresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Y5: the web search records its history and opens WebViewSearchActivity on the search URL, loaded once. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSearchTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void searchOpensTheResultsPageOnceAndKeepsHistory() throws Exception {
        AppHost.setUpDevice();
        final List<String> opened = new ArrayList<>();
        WebViewSearchPresenter presenter = ItemModelFactory.create(() -> new PlaylistEditContract.PlaylistEditListener() {
            @Override
            public void openSearchResults(String query, String url) {
                opened.add(url);
            }

            @Override
            public void onHistoryLoaded() {
            }
        }).get();

        presenter.search("   ");
        presenter.search("rain on glass");
        presenter.loadHistory();
        AppHost.run(Duration.ofSeconds(1));
        assertEquals(1, opened.size());
        assertEquals("https://m.youtube.com/results?search_query=rain+on+glass", opened.get(0));
        assertEquals(1, presenter.getHistoryCount());
        assertEquals("rain on glass", presenter.getHistoryItem(0).content);
        presenter.refreshHistoryItem(0);
        AppHost.run(Duration.ofSeconds(1));
        assertEquals(0, presenter.getHistoryCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewSearchActivity.class)
                .putExtra(WebViewSearchActivity.QUERY_STRING_KEY, "rain on glass")
                .putExtra(WebViewSearchActivity.URL_STRING_KEY, opened.get(0));
        WebViewSearchActivity activity = Robolectric.buildActivity(WebViewSearchActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.activity_web_view_search_container)).getChildAt(0);
        assertEquals(opened.get(0), shadowOf(webView).getLastLoadedUrl());
        // a link followed inside the page is left to the WebView: not loaded a second time
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.youtube.com/watch?v=video000007"));
        assertEquals(opened.get(0), shadowOf(webView).getLastLoadedUrl());
    }
}
