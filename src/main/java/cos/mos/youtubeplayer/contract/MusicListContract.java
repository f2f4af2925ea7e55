/*
 * Splits a music list screen into two roles. MusicListPresenter, a ValueCallback of MusicListView,
 * takes show and hide calls for the failed, loading and empty states, along with data and item
 * change notices. MusicListView, which extends ItemListCallbacks, offers playlist actions,
 * refresh, argument binding and disposal.
 */
package cos.mos.youtubeplayer.contract;

import android.os.Bundle;

import cos.mos.youtubeplayer.utils.ItemListCallbacks;
import cos.mos.youtubeplayer.utils.ValueCallback;

public interface MusicListContract {

    interface MusicListPresenter extends ValueCallback<MusicListView> {
        void updateCreatePlaylistIcon();
        void showFailed();
        void hideFailed();
        void showLoading();
        void hideLoading();
        void onDataChanged();
        void onItemChanged(int position);
        void disableLoadMore();
        void showNoItem();
        void hideNoItem();
    }

    interface MusicListView extends ItemListCallbacks {
        void sharePlaylist();

        void addAllToPlaylist();

        void playAll();

        void refresh();

        boolean hasUnsavedVideos();

        void clearDisposables();

        void bindArguments(Bundle arguments);

        String getPlaylistName();
    }


}
