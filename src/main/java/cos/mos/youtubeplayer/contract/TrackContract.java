/*
 * Roles for a screen of user playlists. TrackView gives the recently played, favorite and playlist
 * counts, reads a CategoryCount by index, and creates, renames, deletes and opens playlists.
 * TrackListener is told when data changes and is asked to open a playlist item or the recent
 * screen.
 */
package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.cache.VideoCacheDao;

public interface TrackContract {

    interface TrackView{

        int getRecentlyPlayedCount();

        void renamePlaylist(int i, String name);

        void openRecentlyPlayed();

        VideoCacheDao.CategoryCount getPlaylist(int i);

        void createPlaylist(String s);

        int getFavoriteCount();

        void openFavorites();

        void deletePlaylist(int adapterPosition);

        int getPlaylistCount();

        void refresh();

        void dispose();

        void openPlaylist(int hiddenPos);
    }

    interface TrackListener{
        void onDataChanged();

        void openPlaylistItem(NewPlaylistItemActivity.PlaylistItemInfo result);

        void openRecentActivity();
    }

}
