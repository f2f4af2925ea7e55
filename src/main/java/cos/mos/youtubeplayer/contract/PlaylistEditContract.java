/*
 * PlaylistEditView loads search history, reads entries by position and searches by query or by
 * history position. PlaylistEditListener is told when history has loaded or when results should
 * open for a query and URL.
 */
package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.cache.SearchHistoryEntry;

public interface PlaylistEditContract {

    interface PlaylistEditListener{
        void openSearchResults(String query, String url);

        void onHistoryLoaded();
    }

    interface PlaylistEditView {
        SearchHistoryEntry getHistoryItem(int position);

        void loadHistory();

        void search(String query);

        int getHistoryCount();

        void searchFromHistory(int position);

        void refreshHistoryItem(int position);
    }
}
