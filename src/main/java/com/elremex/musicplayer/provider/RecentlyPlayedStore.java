/*
 * The songs played lately, one row per song with the time it last started playing. MusicService
 * adds to it; the recently played playlist (id -2) reads it, latest first.
 */
package com.elremex.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentlyPlayedStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recently_played.db";
    private static final String TABLE = "recent";
    private static final String SONG_ID = "song_id";
    private static final String TIME_PLAYED = "time_played";

    private static RecentlyPlayedStore instance;

    private RecentlyPlayedStore(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    public static synchronized RecentlyPlayedStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentlyPlayedStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + SONG_ID + " INTEGER PRIMARY KEY, "
                + TIME_PLAYED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSongId(long songId) {
        ContentValues values = new ContentValues(2);
        values.put(SONG_ID, songId);
        values.put(TIME_PLAYED, System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long[] getSongIds() {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{SONG_ID}, null, null,
                null, null, TIME_PLAYED + " DESC");
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }

    public void remove(long songId) {
        getWritableDatabase().delete(TABLE, SONG_ID + " = ?", new String[]{String.valueOf(songId)});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
