/*
 * Songs of the favorites playlist (id -4): the song ids of the FavoriteSong table, in the order
 * they were stored.
 */
package com.elremex.musicplayer.dataloaders;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.FavoriteSong;
import com.elremex.musicplayer.models.Song;

import java.util.List;

public class FavoritesLoader {

    public static List<Song> getSongs() {
        List<FavoriteSong> favorites = DoodleSQliteManager.getInstance().getFavoriteSongs();
        long[] ids = new long[favorites.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = favorites.get(i).getSongId();
        }
        return TagEditor.getSongs(TagEditor.queryIds(MusicPlayerApp.appContext, ids));
    }
}
