/*
 * Builds the schema from the model classes a subclass returns from getClassesToTables. onCreate
 * makes one table per class through ClassParser. On any version change, onUpgrade drops those
 * tables, losing their rows, and then calls onCreate to build them again.
 */
package com.elremex.musicplayer.equalizer.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DoodleSQLiteOpenHelper extends SQLiteOpenHelper{

    public DoodleSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        Class<?>[] classes = getClassesToTables();
        for(int j =0;j<classes.length;j++) {
            ClassParser.generateTable(sqliteDatabase, classes[j]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        if(oldVersion != newVersion) {
            Class<?>[] classes = getClassesToTables();
            for(int j =0;j<classes.length;j++) {
                ClassParser.deleteTable(sqliteDatabase, classes[j]);
            }
            onCreate(sqliteDatabase);
        }
    }

    /**
     * Each class returned here gets one table, created in array order.
     */
    public abstract Class<?>[] getClassesToTables();
}
