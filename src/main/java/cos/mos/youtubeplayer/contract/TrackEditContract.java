package cos.mos.youtubeplayer.contract;

import android.os.Bundle;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader;

public interface TrackEditContract {
    interface TrackEditView {
        YoutubeHomeLoader.HomeBlock.BlockItem getItem(int i);

        int getCount();

        String getTitle();

        int getSize();

        void removeItem(int position);

        void setArguments(Bundle arguments);
    }

    interface TrackEditListener {
        void onTrackSaved(String formattedTitle, String formattedArtist);

        void onDismiss();

        void onInfoChanged(NewPlaylistItemActivity.PlaylistItemInfo info);
    }

}
