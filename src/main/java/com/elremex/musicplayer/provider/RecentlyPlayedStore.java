/*
 * The songs played lately, one row per song with the time it last started playing. MusicService
 * adds to it; the recently played playlist (id -2) reads it, latest first.
 */
package com.elremex.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class RecentlyPlayedStore extends SongIdStore {

    private static final String DATABASE_NAME = "recently_played.db";
    private static final String TABLE = "recent";
    private static final String TIME_PLAYED = "time_played";

    private static RecentlyPlayedStore instance;

    private RecentlyPlayedStore(Context context) {
        super(context, DATABASE_NAME, TABLE, TIME_PLAYED);
    }

    public static synchronized RecentlyPlayedStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentlyPlayedStore(context.getApplicationContext());
        }
        return instance;
    }

    public void addSongId(long songId) {
        ContentValues values = new ContentValues(2);
        values.put(SONG_ID, songId);
        values.put(TIME_PLAYED, System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
