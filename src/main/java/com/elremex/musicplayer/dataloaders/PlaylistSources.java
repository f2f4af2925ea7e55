/*
 * Song cursors of the recently played (id -2) and most played (id -3) playlists, in the order of
 * their stores: latest play first, highest play count first.
 */
package com.elremex.musicplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;

import com.elremex.musicplayer.provider.RecentlyPlayedStore;
import com.elremex.musicplayer.provider.TopTracksStore;

public class PlaylistSources {

    public enum PlaylistSource {
        RecentSongs,
        TopTracks
    }

    public static Cursor of(Context context, PlaylistSource source) {
        long[] ids = source == PlaylistSource.RecentSongs
                ? RecentlyPlayedStore.getInstance(context).getSongIds()
                : TopTracksStore.getInstance(context).getSongIds();
        return TagEditor.queryIds(context, ids);
    }
}
