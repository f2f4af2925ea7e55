/*
 * Songs of the "recently added" playlist (id -1): music added after the time kept in
 * LastAddedStore (0 until the list is cleared, so all songs), newest first.
 */
package com.elremex.musicplayer.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.LastAddedStore;

import java.util.List;

public class AllSongsLoader {

    public static List<Song> getSongs(Context context) {
        long cutoffSeconds = LastAddedStore.getInstance().getTime() / 1000;
        String selection = DeviceUtils.MUSIC_ONLY_SELECTION + " AND "
                + MediaStore.Audio.AudioColumns.DATE_ADDED + " > ?";
        return TagEditor.getSongs(TagEditor.query(context, selection,
                new String[]{String.valueOf(cutoffSeconds)},
                MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC"));
    }
}
