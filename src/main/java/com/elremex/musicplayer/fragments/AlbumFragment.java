/*
 * Supplies SongListDetailFragment with one album. newInstance stores the album id through withId,
 * and the overridden hooks give the album's name from the albums table as the title, its songs
 * from AlbumSongLoader in track order, and the Album sort type.
 */
package com.elremex.musicplayer.fragments;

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
        return loadName(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.AlbumColumns.ALBUM);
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
