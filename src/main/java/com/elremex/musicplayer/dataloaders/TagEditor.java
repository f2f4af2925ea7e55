/*
 * Reads songs from MediaStore cursors and writes edited tags back. Every song cursor of the
 * loaders uses PROJECTION's column order (id, title, artist, album, album id, path), so getSongs
 * reads columns by index; queryIds keeps the order of the ids it is given.
 */
package com.elremex.musicplayer.dataloaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagEditor {

    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.DATA
    };

    /**
     * Reads every row into a song and closes the cursor; a null cursor gives an empty list.
     */
    public static List<Song> getSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    public static Cursor query(Context context, String selection, String[] selectionArgs,
                               String sortOrder) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, sortOrder);
    }

    /**
     * Song rows for the given ids in the same order; ids no longer in the library are skipped.
     */
    public static Cursor queryIds(Context context, long[] ids) {
        MatrixCursor result = new MatrixCursor(PROJECTION);
        if (ids.length == 0) {
            return result;
        }
        StringBuilder selection = new StringBuilder(BaseColumns._ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        selection.append(")");
        Map<Long, Song> byId = new HashMap<>();
        for (Song song : getSongs(query(context, selection.toString(), args, null))) {
            byId.put(song.id, song);
        }
        for (long id : ids) {
            Song song = byId.get(id);
            if (song != null) {
                result.addRow(new Object[]{song.id, song.title, song.artist, song.album,
                        song.albumId, song.path});
            }
        }
        return result;
    }

    /**
     * Writes the non-null tags to the song's MediaStore row on a background thread, then runs
     * onDone on that thread.
     */
    public static void editTags(final Context context, final Song song, final String title,
                                final String album, final String artist, final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                if (title != null) {
                    values.put(MediaStore.Audio.AudioColumns.TITLE, title);
                }
                if (album != null) {
                    values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
                }
                if (artist != null) {
                    values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                }
                if (values.size() > 0) {
                    context.getContentResolver().update(DeviceUtils.getSongUri(song.id), values,
                            null, null);
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        }).start();
    }
}
