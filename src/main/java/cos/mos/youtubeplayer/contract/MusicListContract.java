package cos.mos.youtubeplayer.contract;

import android.os.Bundle;

import cos.mos.youtubeplayer.utils.ItemListCallbacks;
import cos.mos.youtubeplayer.utils.ValueCallback;

public interface MusicListContract {

    interface MusicListPresenter extends ValueCallback<MusicListView> {
        void onDestroy();
        void onViewDestroyed();
        void onStart();
        void onStop();
        void onRefresh();
        void onLoad();
        void onItemClicked(int position);
        void onShuffleClicked();
        void onSaveClicked();
        void onRetryClicked();
    }

    interface MusicListView extends ItemListCallbacks {
        void showLoading();

        void hideLoading();

        void showFailed();

        void hideFailed();

        boolean isEmpty();

        void showEmpty();

        void setArguments(Bundle arguments);

        String getTitle();
    }


}
