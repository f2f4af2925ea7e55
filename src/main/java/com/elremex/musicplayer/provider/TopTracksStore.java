/*
 * How often each song was played. MusicService counts a play each time a song starts; the most
 * played playlist (id -3) reads the songs, highest count first.
 */
package com.elremex.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TopTracksStore extends SongIdStore {

    private static final String DATABASE_NAME = "top_tracks.db";
    private static final String TABLE = "top_tracks";
    private static final String PLAY_COUNT = "play_count";

    private static TopTracksStore instance;

    private TopTracksStore(Context context) {
        super(context, DATABASE_NAME, TABLE, PLAY_COUNT);
    }

    /**
     * Synchronized so that two first calls made at the same time build only one instance. The
     * instance holds the application context.
     */
    public static synchronized TopTracksStore getInstance(Context context) {
        if (instance == null) {
            instance = new TopTracksStore(context.getApplicationContext());
        }
        return instance;
    }

    public void increasePlayCount(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{PLAY_COUNT}, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)}, null, null, null);
        // A song not yet in the table counts as 0, so its first play stores 1; a row holding 4
        // becomes 5.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        ContentValues values = new ContentValues(2);
        values.put(SONG_ID, songId);
        values.put(PLAY_COUNT, count + 1);
        // The primary key on the song id makes this insert replace the old row instead of adding a
        // second one.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
