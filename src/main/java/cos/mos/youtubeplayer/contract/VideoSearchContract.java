package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.cache.SearchHistoryEntry;
import cos.mos.youtubeplayer.utils.ItemListCallbacks;
import cos.mos.youtubeplayer.utils.ValueCallback;

public interface VideoSearchContract {

    interface VideoSearchPresenter extends ValueCallback<VideoSearchView> {
        void onStart();

        void onStop();

        void onHistoryCleared();

        void onQueryChanged();

        void onLoadMore();

        void onRefresh();
    }

    interface VideoSearchView extends ItemListCallbacks {
        void hideEmpty();

        int getResultCount();

        void removeHistoryAt(int adapterPosition);

        SearchHistoryEntry getHistoryEntry(int i);

        boolean isSaved(String searchQuery);

        void showEmpty();
    }
}
