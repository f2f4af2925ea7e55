/*
 * Two roles for a playlist screen. PlaylistView exposes the name, title, total count, sort type
 * and the save, share, shuffle and remote flags, and takes save, share, shuffle and dispose calls.
 * PlaylistListener is told to redraw the header, the songs, the save and share state, and the
 * loading, failed and empty indicators.
 */
package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.utils.ItemListCallbacks;

public interface PlaylistContract {
    interface PlaylistListener{

        void updateShareState();

        void updateSaveState();

        void updateSaveButton();

        void share(String playlistName);

        void updateHeader();

        void updateNoSongsIndicator();

        void updateLoadingIndicator();

        void updateFailedIndicator();

        void updateSongs();
    }

    interface PlaylistView extends ItemListCallbacks {
        boolean isEmptyShown();

        boolean isError();

        boolean isPublic();

        long getTotalCount();

        void shuffleAll();

        int getSortType();

        String getPlaylistName();

        boolean isInitialLoading();

        void savePlaylist();

        boolean hasVideos();

        boolean isRemote();

        boolean isShuffleEnabled();

        /**
         * Takes a NewPlaylistItemActivity.PlaylistItemInfo, where MusicListView.bindArguments
         * takes a Bundle.
         */
        void bindArguments(NewPlaylistItemActivity.PlaylistItemInfo info);

        String getPlaylistTitle();

        void disposeAll();

        boolean isAllVideosSaved();

        void sharePlaylist();

        void togglePlaylistAction();

        boolean isShuffleAvailable();
    }
}
