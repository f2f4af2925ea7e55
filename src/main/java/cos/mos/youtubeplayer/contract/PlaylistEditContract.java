package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.cache.SearchHistoryEntry;

public interface PlaylistEditContract {

    interface PlaylistEditListener{
        void onSearchSaved(String id, String query);

        void onHistoryLoaded();
    }

    interface PlaylistEditView {
        SearchHistoryEntry getEntry(int position);

        void clearEntries();

        void showQuery(String query);

        int getEntryCount();

        void selectAt(int position);

        void removeAt(int position);
    }
}
