/*
 * Roles for video search. VideoSearchPresenter, a ValueCallback of VideoSearchView, is notified
 * when history changes and when a search starts, returns results or more results, fails or is
 * updated. VideoSearchView submits and retries searches and reads, deletes and clears history
 * entries.
 */
package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.cache.SearchHistoryEntry;
import cos.mos.youtubeplayer.utils.ItemListCallbacks;
import cos.mos.youtubeplayer.utils.ValueCallback;

public interface VideoSearchContract {

    interface VideoSearchPresenter extends ValueCallback<VideoSearchView> {
        void onHistoryChanged();

        void onSearchStarted();

        void onSearchResults();

        void onMoreResults();

        void onSearchFailed();

        void onResultsUpdated();
    }

    interface VideoSearchView extends ItemListCallbacks {
        void retrySearch();

        int getHistoryCount();

        void deleteHistoryItem(int adapterPosition);

        SearchHistoryEntry getHistoryItem(int i);

        boolean submitSearch(String searchQuery);

        void clearHistory();
    }
}
