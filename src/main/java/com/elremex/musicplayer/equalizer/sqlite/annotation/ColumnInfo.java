/*
 * Marks an entity field as a column for ClassParser and DoodleSQLiteDAO: its name (the field name
 * when empty), its type, whether it is the primary key and an extra SQL condition such as UNIQUE.
 * The type moves the field's value into ContentValues and back from a Cursor.
 */
package com.elremex.musicplayer.equalizer.sqlite.annotation;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Runtime retention is required because the annotation is read through reflection while the app
 * runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnInfo {

    String name() default "";

    Type type();

    boolean isPrimaryKey() default false;

    String condition() default "";

    /**
     * Each constant pairs the SQLite column type with the typed reflective accessors that match
     * the Java field.
     */
    enum Type {
        /**
         * LONG and INTEGER both declare an SQLite INTEGER column. LONG is for long fields such as
         * Settings.id and reads and writes with getLong and setLong.
         */
        LONG("INTEGER") {
            @Override
            public void bindContentValues(ColumnInfo info, ContentValues values, Field field, Object obj) throws IllegalAccessException {
                values.put(info.name(), field.getLong(obj));
            }

            @Override
            public void bindFromCursor(Cursor cursor, int columnIndex, ColumnInfo info, Field field, Object obj) throws IllegalAccessException {
                field.setLong(obj, cursor.getLong(columnIndex));
            }
        },
        /**
         * INTEGER is for int fields such as Settings.value. Field.getInt and setInt throw
         * IllegalArgumentException on a long field, so the constant must match the field's Java
         * type.
         */
        INTEGER("INTEGER") {
            @Override
            public void bindContentValues(ColumnInfo info, ContentValues values, Field field, Object obj) throws IllegalAccessException {
                values.put(info.name(), field.getInt(obj));
            }

            @Override
            public void bindFromCursor(Cursor cursor, int columnIndex, ColumnInfo info, Field field, Object obj) throws IllegalAccessException {
                field.setInt(obj, cursor.getInt(columnIndex));
            }
        },
        TEXT("TEXT") {
            @Override
            public void bindContentValues(ColumnInfo info, ContentValues values, Field field, Object obj) throws IllegalAccessException {
                // A null String field puts a SQL NULL into the values, and a field that is not a
                // String throws ClassCastException.
                values.put(info.name(), (String) field.get(obj));
            }

            @Override
            public void bindFromCursor(Cursor cursor, int columnIndex, ColumnInfo info, Field field, Object obj) throws IllegalAccessException {
                // A NULL column comes back from getString as null and is stored as-is.
                field.set(obj, cursor.getString(columnIndex));
            }
        };

        /**
         * The SQLite type name this constant declares, exposed by getTypeString.
         */
        private final String typeString;

        Type(String typeString) {
            this.typeString = typeString;
        }

        public String getTypeString() {
            return typeString;
        }

        public abstract void bindContentValues(ColumnInfo info, ContentValues values, Field field, Object obj) throws IllegalAccessException;

        /**
         * columnIndex comes from the caller, so the cursor must already contain this column.
         */
        public abstract void bindFromCursor(Cursor cursor, int columnIndex, ColumnInfo info, Field field, Object obj) throws IllegalAccessException;
    }
}
