/*
 * Builds the page for one artist on the shared song-list page. The artist id from the arguments
 * selects the artist's name for the toolbar and the artist's music rows for the list. The songs
 * are sorted by album and then by track, and the artist sort type goes with them when the shuffle
 * menu plays the list.
 */
package com.elremex.musicplayer.fragments;

import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.elremex.musicplayer.dataloaders.TagEditor;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.DeviceUtils;

import java.util.List;

/**
 * An artist's page: the artist's songs by album, titled with the artist's name.
 */
public class ArtistFragment extends SongListDetailFragment {

    public static Fragment newInstance(long artistId, boolean useTransition, Object transitionName) {
        return withId(new ArtistFragment(), artistId);
    }

    @Override
    protected String loadTitle() {
        return loadName(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.ArtistColumns.ARTIST);
    }

    @Override
    protected List<Song> loadSongs() {
        // The id is bound to the ? that follows the music-only filter. Ordering by album and then
        // by track keeps each album's songs together and in track order.
        return TagEditor.getSongs(TagEditor.query(getContext(),
                DeviceUtils.MUSIC_ONLY_SELECTION + " AND " + MediaStore.Audio.AudioColumns.ARTIST_ID + " = ?",
                new String[]{String.valueOf(id)},
                MediaStore.Audio.AudioColumns.ALBUM + ", " + MediaStore.Audio.AudioColumns.TRACK));
    }

    @Override
    protected DeviceUtils.SortType getSortType() {
        return DeviceUtils.SortType.Artist;
    }
}
