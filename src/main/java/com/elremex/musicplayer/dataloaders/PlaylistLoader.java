/*
 * The members of one MediaStore playlist, in play order.
 */
package com.elremex.musicplayer.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Song;

import java.util.List;

public class PlaylistLoader {

    public static List<Song> getSongs(Context context, long playlistId) {
        // The columns follow TagEditor.PROJECTION's order because getSongs reads them by index.
        // AUDIO_ID takes the place of _ID, so each Song gets the audio id rather than the
        // membership row's id.
        String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.DATA
        };
        // The members URI is sorted by PLAY_ORDER, and getSongs closes the cursor; a null cursor
        // gives an empty list.
        return TagEditor.getSongs(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                projection, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER));
    }
}
