/*
 * A database of one table keyed by song id, with one number per song that orders the songs
 * (largest first). RecentlyPlayedStore and TopTracksStore are built on it.
 */
package com.elremex.musicplayer.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

abstract class SongIdStore extends SQLiteOpenHelper {

    static final String SONG_ID = "song_id";

    private final String table;
    private final String orderColumn;

    SongIdStore(Context context, String databaseName, String table, String orderColumn) {
        // Uses version 1 and the default cursor factory. onCreate builds the table the first time
        // the database file is opened.
        super(context, databaseName, null, 1);
        this.table = table;
        this.orderColumn = orderColumn;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With SONG_ID as INTEGER PRIMARY KEY there is one row per song, so an insert with
        // CONFLICT_REPLACE for an id already present replaces its row.
        db.execSQL("CREATE TABLE " + table + " (" + SONG_ID + " INTEGER PRIMARY KEY, "
                + orderColumn + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long[] getSongIds() {
        Cursor cursor = getReadableDatabase().query(table, new String[]{SONG_ID}, null, null,
                null, null, orderColumn + " DESC");
        // The array is sized from the row count, so each row fills one slot; an empty table gives
        // an empty array.
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }

    public void remove(long songId) {
        getWritableDatabase().delete(table, SONG_ID + " = ?", new String[]{String.valueOf(songId)});
    }

    public void clear() {
        getWritableDatabase().delete(table, null, null);
    }
}
