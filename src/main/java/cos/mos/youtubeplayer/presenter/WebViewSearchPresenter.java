/*
 * Runs searches that open in a web view: a query is stored in the search history, turned into a
 * YouTube mobile results URL and passed to the listener. History is read on the io scheduler,
 * cached in searchHistory and announced on the main thread through onHistoryLoaded, and the
 * position-based methods index into that cached list.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.cache.SearchHistoryEntry;
import cos.mos.youtubeplayer.contract.PlaylistEditContract.PlaylistEditListener;
import cos.mos.youtubeplayer.contract.PlaylistEditContract.PlaylistEditView;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

public class WebViewSearchPresenter implements PlaylistEditView {
    private final PlaylistEditListener view;
    private List<SearchHistoryEntry> searchHistory;
    private Disposable disposable;

    WebViewSearchPresenter(PlaylistEditListener view) {
        this.view = view;
    }

    @Override
    public void search(String text) {
        // Queries that are empty or only whitespace are dropped before anything is logged or
        // saved.
        if (text.trim().length() <= 0) return;
        // Only queries made of plain letters, digits and spaces are sent to analytics
        if (Pattern.matches("^[a-zA-Z0-9 ]*$", text)) {
            AnalyticsTracker.logGroupItem("SearchQuery", text);
        }
        // Saving runs on the io scheduler and is not awaited, so the results page opens without
        // waiting for it.
        SearchHistoryEntry.saveSearch(text).subscribeOn(Schedulers.io()).subscribe();
        StringBuilder url = new StringBuilder("https://m.youtube.com/results?search_query=");
        try {
            // Form-style encoding, so "lo fi" becomes lo+fi in the URL.
            url.append(URLEncoder.encode(text, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        view.openSearchResults(text, url.toString());
    }

    @Override
    public void loadHistory() {
        // After the first call subscribes, disposable stays set, so later calls do nothing and the
        // cached list is not reloaded.
        if (disposable != null) return;
        disposable = SearchHistoryEntry.getLatest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((history) -> {
                    searchHistory = history;
                    view.onHistoryLoaded();
                }, (error) ->
                    Logger.error("WebViewSearchPresenter", "Error occurred while loading search history.", error));
    }

    @Override
    public int getHistoryCount() {
        // Reports 0 until the first history load has delivered.
        return searchHistory == null ? 0 : searchHistory.size();
    }

    @Override
    public SearchHistoryEntry getHistoryItem(int position) {
        // Needs the history to have loaded; before that searchHistory is null.
        return searchHistory.get(position);
    }

    @Override
    public void searchFromHistory(int position) {
        AnalyticsTracker.logGroupItem("Search", "History");
        search(searchHistory.get(position).content);
    }

    @Override
    public void refreshHistoryItem(int position) {
        // Deletes the stored entry on the io scheduler without waiting; the cached list is not
        // changed here.
        searchHistory.get(position)
                .delete()
                .subscribeOn(Schedulers.io())
                .subscribe();
    }
}
