/*
 * The songs of one MediaStore album, in track order.
 */
package com.elremex.musicplayer.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.DeviceUtils;

import java.util.ArrayList;

public class AlbumSongLoader {

    /**
     * Narrows MUSIC_ONLY_SELECTION to one album with a bound argument and sorts by the TRACK
     * column. The result is copied into an ArrayList, and no matching rows or a null cursor give
     * an empty list.
     */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        String selection = DeviceUtils.MUSIC_ONLY_SELECTION + " AND "
                + MediaStore.Audio.AudioColumns.ALBUM_ID + " = ?";
        return new ArrayList<>(TagEditor.getSongs(TagEditor.query(context, selection,
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.AudioColumns.TRACK)));
    }
}
