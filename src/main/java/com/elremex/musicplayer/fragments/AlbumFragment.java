package com.elremex.musicplayer.fragments;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.elremex.musicplayer.dataloaders.AlbumSongLoader;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.DeviceUtils;

import java.util.List;

/**
 * An album's page: its songs in track order, titled with the album's name.
 */
public class AlbumFragment extends SongListDetailFragment {

    public static Fragment newInstance(long albumId, boolean useTransition, Object transitionName) {
        return withId(new AlbumFragment(), albumId);
    }

    @Override
    protected String loadTitle() {
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.AlbumColumns.ALBUM},
                MediaStore.Audio.Albums._ID + " = ?", new String[]{String.valueOf(id)}, null);
        String title = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
            }
            cursor.close();
        }
        return title;
    }

    @Override
    protected List<Song> loadSongs() {
        return AlbumSongLoader.getSongsForAlbum(getContext(), id);
    }

    @Override
    protected DeviceUtils.SortType getSortType() {
        return DeviceUtils.SortType.Album;
    }
}
