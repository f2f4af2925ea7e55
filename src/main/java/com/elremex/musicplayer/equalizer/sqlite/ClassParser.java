/*
 * Turns annotated model classes into SQLite schema and row data by reflection. A table is named by
 * TableInfo.name, or by the simple class name when that is empty or absent. Its columns are the
 * fields, inherited ones included, that carry ColumnInfo. generateTable and deleteTable create and
 * drop the schema, getContentValues and getPrimaryKeyValue read an object's values for writes, and
 * getUri builds a content URI from TableInfo.authority.
 */
package com.elremex.musicplayer.equalizer.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;
import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class ClassParser {

    public static void generateTable(SQLiteDatabase sqliteDatabase, Class<?> theClass) {
        final String tableName = getTableName(theClass);
        final Field[] declaredFields = getAllFields(theClass);
        // Each column adds "name type [PRIMARY KEY ]condition," to this string; a field score with
        // type string T and an empty condition adds "score T ,".
        String sql = "CREATE TABLE " + tableName + "(";

        for (int i = 0; i < declaredFields.length; i++) {
            try {
                // A field whose annotation fails to read is logged and skipped, and the other
                // columns are still added.
                ColumnInfo columnInfo = getColumnInfo(declaredFields[i]);
                if (columnInfo != null) {
                    // An empty annotation name falls back to the field's own name.
                    String name = "".equals(columnInfo.name()) ? declaredFields[i].getName() : columnInfo.name();
                    String type = columnInfo.type().getTypeString();
                    String primaryKey = columnInfo.isPrimaryKey() ? "PRIMARY KEY " : "";
                    String condition = getColumnConditionString(declaredFields[i]);

                    sql += name + " " + type + " " + primaryKey + condition + ",";

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The substring drops the last comma before the closing parenthesis is added.
        sqliteDatabase.execSQL(sql.substring(0, sql.length() - 1) + ");");

    }

    /**
     * 取对象所有字段（包含父类的字段）
     */
    public static Field[] getAllFields(Class<?> clazz) {
        // The class's own fields come first, then each superclass's in turn up to Object, whose
        // null superclass ends the recursion.
        ArrayList<Field> allFields = new ArrayList<>();
        allFields.addAll(Arrays.asList(clazz.getDeclaredFields()));
        if (clazz.getSuperclass() != null) {
            allFields.addAll(Arrays.asList(getAllFields(clazz.getSuperclass())));
        }

        return allFields.toArray(new Field[0]);
    }

    public static void deleteTable(SQLiteDatabase sqliteDatabase, Class<?> theClass) {
        String tableName = getTableName(theClass);

        sqliteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);

    }

    public static ContentValues getContentValues(Object obj) {
        ContentValues contentValues = new ContentValues();

        // Key fields are left out, so the values used by insert and update never set the key
        // column; every other annotated field is written by its column type's bindContentValues.
        Field[] fields = ClassParser.getAllFields(obj.getClass());
        for (int i = 0; i < fields.length; i++) {
            try {
                // Lets private fields be read.
                fields[i].setAccessible(true);

                ColumnInfo columnInfo = fields[i].getAnnotation(ColumnInfo.class);
                if (columnInfo != null && !columnInfo.isPrimaryKey()) {
                    columnInfo.type().bindContentValues(columnInfo, contentValues, fields[i], obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contentValues;
    }

    public static TableInfo getTableInfo(Object objs) {
        return getTableInfo(objs.getClass());
    }


    public static TableInfo getTableInfo(Class<?> theClass) {
        return theClass.getAnnotation(TableInfo.class);
    }

    /**
     * 得到第一个主键
     */
    public static ColumnInfo getPrimaryKey(ArrayList<ColumnInfo> columnInfos) {
        // Returns null when no column is marked as a primary key.
        ColumnInfo result = null;
        for (ColumnInfo info : columnInfos) {
            if (info.isPrimaryKey()) {
                result = info;
                break;
            }
        }
        return result;
    }

    /**
     * 得到第一个主键的值
     */
    public static String getPrimaryKeyValue(Object obj) {
        Field[] fields = ClassParser.getAllFields(obj.getClass());
        for (int i = 0; i < fields.length; i++) {
            try {
                fields[i].setAccessible(true);

                ColumnInfo columnInfo = fields[i].getAnnotation(ColumnInfo.class);
                if (columnInfo != null && columnInfo.isPrimaryKey()) {
                    // The key is returned as text so it can serve as a selection argument; a null
                    // field value throws, which is logged, and the loop goes on to later fields.
                    return fields[i].get(obj).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no annotated key field yields a value.
        return null;
    }

    public static ArrayList<ColumnInfo> getColumnInfos(Object obj) {
        return getColumnInfos(obj.getClass());
    }

    public static ArrayList<ColumnInfo> getColumnInfos(Class<?> theClass) {
        ArrayList<ColumnInfo> columnInfos = new ArrayList<>();
        Field[] fields = getAllFields(theClass);
        for (int i = 0; i < fields.length; i++) {
            ColumnInfo columnInfo = getColumnInfo(fields[i]);
            if (columnInfo != null)
                columnInfos.add(columnInfo);
        }

        return columnInfos;
    }

    public static ColumnInfo getColumnInfo(Field field) {
        return field.getAnnotation(ColumnInfo.class);
    }

    public static String getTableName(Object obj) {
        return getTableName(obj.getClass());
    }

    public static String getTableName(Class<?> theClass) {

        String tableName = theClass.getSimpleName();

        TableInfo tableInfo = theClass.getAnnotation(TableInfo.class);
        // An empty name counts as unset.
        if (tableInfo != null && !tableInfo.name().equals("")) {
            tableName = tableInfo.name();
        }

        return tableName;
    }

    public static Uri getUri(Object obj) {
        return getUri(obj.getClass());
    }

    public static Uri getUri(Class<?> theClass) {
        TableInfo info = theClass.getAnnotation(TableInfo.class);
        String tableName = getTableName(theClass);
        String authority = info.authority();
        String seperator = authority.equals("") ? "" : "/";
        return Uri.parse("content://" + authority + seperator + tableName);
    }

    public static String getColumnName(Field field) {
        String fieldName = field.getName();

        ColumnInfo columnInfo = field.getAnnotation(ColumnInfo.class);
        if (columnInfo != null && !columnInfo.name().equals("")) {
            fieldName = columnInfo.name();
        }

        return fieldName;
    }


    public static String getColumnTypeString(Field field) {
        // TEXT is the result when the field has no ColumnInfo.
        String result = "TEXT";
        try {

            ColumnInfo localColumnInfo = field.getAnnotation(ColumnInfo.class);
            if (localColumnInfo != null)
                result = localColumnInfo.type().getTypeString();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }
    public static String getColumnConditionString(Field field) {
        // Empty when the field has no ColumnInfo, so no condition is added to the column.
        String result = "";
        try {

            ColumnInfo localColumnInfo = field.getAnnotation(ColumnInfo.class);
            if (localColumnInfo != null)
                result = localColumnInfo.condition();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }
}
