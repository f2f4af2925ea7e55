/*
 * Reads, renames and deletes playlists. getPlaylists(context, true) puts the four built-in
 * playlists (ids -1 to -4, in DeviceUtils.PlaylistType order) before the MediaStore ones.
 */
package com.elremex.musicplayer.dataloaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.elremex.musicplayer.models.Playlist;
import com.elremex.musicplayer.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDao {

    /**
     * Built-in playlists come first in PlaylistType order, then MediaStore playlists sorted by
     * name. A null cursor returns only the built-ins, or an empty list when includeBuiltIns is
     * false.
     */
    public static List<Playlist> getPlaylists(Context context, boolean includeBuiltIns) {
        List<Playlist> playlists = new ArrayList<>();
        if (includeBuiltIns) {
            for (DeviceUtils.PlaylistType type : DeviceUtils.PlaylistType.values()) {
                // Built-in entries carry a member count of 0 here; no count is computed for them.
                playlists.add(new Playlist(type.id, context.getString(type.titleResId), 0));
            }
        }
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID, MediaStore.Audio.PlaylistsColumns.NAME}, null, null,
                MediaStore.Audio.PlaylistsColumns.NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Each MediaStore playlist costs one extra countPlaylistMembers query, so ten
                // playlists mean eleven queries in all.
                playlists.add(new Playlist(id, cursor.getString(1),
                        DeviceUtils.countPlaylistMembers(context, id)));
            }
            cursor.close();
        }
        return playlists;
    }

    /**
     * Deletes the playlist row matched by _id, with the id passed as a bound argument rather than
     * spliced into the SQL.
     */
    public static void deletePlaylist(Context context, long playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                BaseColumns._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    /**
     * Only the NAME column is written; the playlist's members stay unchanged.
     */
    public static void renamePlaylist(Context context, long playlistId, String name) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                BaseColumns._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }
}
