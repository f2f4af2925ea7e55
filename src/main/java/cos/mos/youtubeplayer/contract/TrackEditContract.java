/*
 * Roles for a list of BlockItems that shares one title and one view type. TrackEditView exposes
 * the items by position and restores its state from a Bundle. TrackEditListener is asked to
 * refresh, or to open a music list or a new playlist item.
 */
package cos.mos.youtubeplayer.contract;

import android.os.Bundle;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader;

public interface TrackEditContract {
    interface TrackEditView {
        YoutubeHomeLoader.HomeBlock.BlockItem getItem(int i);

        int getItemCount();

        String getTitle();

        int getViewType();

        void onItemClicked(int position);

        void restoreState(Bundle arguments);
    }

    interface TrackEditListener {
        void openMusicList(String formattedTitle, String formattedArtist);

        void refresh();

        void openNewPlaylistItem(NewPlaylistItemActivity.PlaylistItemInfo info);
    }

}
