/*
 * Reads and writes annotated model objects in one SQLiteDatabase, using ClassParser for table
 * names, columns, primary keys and values. Each operation has a direct form and a listener form.
 * The listener form does the same work at once on the calling thread, stores the listener in a
 * SparseArray under a key from System.nanoTime, and posts a message to a handler on the main
 * looper, which calls the matching callback and then drops the listener. Updates and deletes match
 * rows by the first primary-key column, and failures are logged, not thrown.
 */
package com.elremex.musicplayer.equalizer.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DoodleSQLiteDAO {

    /**
     * Message codes the handler uses to choose the callback to call.
     */
    private static final int ON_SELECT_ALL_DONE = 0;
    private static final int ON_DELETE_ALL_DONE = 1;
    private static final int ON_INSERT_DONE = 2;
    private static final int ON_UPDATE_DONE = 3;
    private static final int ON_DELETE_DONE = 4;

    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Pending listeners keyed by the int sent in each message's arg1.
     */
    private SparseArray<SQLiteDAOListener> mSQLiteDAOListeners;
    private ListenerHandler mListenerHandler;

    public DoodleSQLiteDAO(SQLiteDatabase sqLiteDatabase) {
        mSQLiteDatabase = sqLiteDatabase;
        mSQLiteDAOListeners = new SparseArray<SQLiteDAOListener>();
        mListenerHandler = new ListenerHandler();
    }

    public void beginTransaction() {
        mSQLiteDatabase.beginTransaction();
    }

    /**
     * The transaction is marked successful before it ends, so pairing this with beginTransaction
     * always commits what ran in between.
     */
    public void endTransaction() {
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
    }

    public void selectAll(final Class<?> theClass, final SQLiteDAOListener sqliteDAOListener) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The nanoTime value cut to an int is the key that ties the posted message back to
                // this listener.
                int unique = (int) System.nanoTime();
                mSQLiteDAOListeners.append(unique, sqliteDAOListener);
                ArrayList<?> list = selectAll(theClass);
                Message message = new Message();
                message.what = ON_SELECT_ALL_DONE;
                message.arg1 = unique;
                message.obj = list;
                mListenerHandler.sendMessage(message);
            }
        };
        // run() is called directly, so the query finishes on the caller's thread before this
        // method returns; only the callback waits for the main thread.
        runnable.run();
    }

    public <T> ArrayList<T> selectAll(Class<?> theClass) {
        return selectAll(theClass, null, null);
    }

    public <T> ArrayList<T> selectAll(Class<?> theClass, String selection, String[] selectionArgs) {
        ArrayList<T> list = new ArrayList<>();
        String tableName = ClassParser.getTableName(theClass);
        ArrayList<ColumnInfo> columnInfos = ClassParser.getColumnInfos(theClass);
        Field[] fields = ClassParser.getAllFields(theClass);

        // A null column list selects every column, and a null selection with null arguments
        // returns every row.
        Cursor cursor = mSQLiteDatabase.query(tableName, null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                try {
                    // Needs a no-argument constructor; a row whose object cannot be built or
                    // filled is logged and skipped, and the other rows are still returned.
                    Object obj = theClass.newInstance();

                    for (ColumnInfo columnInfo : columnInfos) {
                        // The column is looked up by the annotation's name, and every field
                        // annotated with that same name is filled through its type's
                        // bindFromCursor.
                        int columnIndex = cursor.getColumnIndex(columnInfo.name());

                        for (Field field : fields) {
                            ColumnInfo ci = field.getAnnotation(ColumnInfo.class);
                            if (ci != null && ci.name().equals(columnInfo.name())) {
                                field.setAccessible(true);
                                ci.type().bindFromCursor(cursor, columnIndex, ci, field, obj);
                            }
                        }

                    }

                    list.add((T) obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released whether the loop ends normally or
            // throws.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return list;
    }

    public void insert(final Object obj, final SQLiteDAOListener sqliteDAOListener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int unique = (int) System.nanoTime();
                mSQLiteDAOListeners.append(unique, sqliteDAOListener);
                insert(obj);
                Message message = new Message();
                message.what = ON_INSERT_DONE;
                message.arg1 = unique;
                mListenerHandler.sendMessage(message);
            }
        };
        runnable.run();
    }

    public void insert(Object obj) {
        try {
            String tableName = ClassParser.getTableName(obj);
            ContentValues contentValues = ClassParser.getContentValues(obj);

            // With CONFLICT_IGNORE a clashing row is skipped and -1 returned instead of an
            // exception, so only a non-negative row id is written back to an object that
            // implements ID.
            long id = mSQLiteDatabase.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            if(obj instanceof ID && id >= 0) {
                ((ID) obj).setId(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(final Object obj, final SQLiteDAOListener sqliteDAOListener) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                int unique = (int) System.nanoTime();
                mSQLiteDAOListeners.append(unique, sqliteDAOListener);
                delete(obj);
                Message message = new Message();
                message.what = ON_DELETE_DONE;
                message.arg1 = unique;
                mListenerHandler.sendMessage(message);
            }
        };
        runnable.run();
    }

    public void delete(Object obj) {
        try {
            String tableName = ClassParser.getTableName(obj);
            ColumnInfo primaryKeyInfo = ClassParser.getPrimaryKey(ClassParser.getColumnInfos(obj));
            // Deletes by the first primary-key column with its value passed as text; for key id
            // with value 7 the clause is id=? with argument 7.
            String where = primaryKeyInfo.name() + "=?";
            String[] args = {ClassParser.getPrimaryKeyValue(obj)};
            mSQLiteDatabase.delete(tableName, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll(final Class<?> theClass, final SQLiteDAOListener sqliteDAOListener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int unique = (int) System.nanoTime();
                mSQLiteDAOListeners.append(unique, sqliteDAOListener);
                deleteAll(theClass);
                Message message = new Message();
                message.what = ON_DELETE_ALL_DONE;
                message.arg1 = unique;
                mListenerHandler.sendMessage(message);
            }
        };
        runnable.run();
    }

    public void deleteAll(Class<?> theClass) {
        try {
            String tableName = ClassParser.getTableName(theClass);
            // A null where clause removes every row in the table.
            mSQLiteDatabase.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(final Object obj, final SQLiteDAOListener sqliteDAOListener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int unique = (int) System.nanoTime();
                mSQLiteDAOListeners.append(unique, sqliteDAOListener);
                update(obj);
                Message message = new Message();
                message.what = ON_UPDATE_DONE;
                message.arg1 = unique;
                mListenerHandler.sendMessage(message);
            }
        };
        runnable.run();
    }

    public void update(Object obj) {
        try {
            String tableName = ClassParser.getTableName(obj);
            ColumnInfo primaryKeyInfo = ClassParser.getPrimaryKey(ClassParser.getColumnInfos(obj));
            // The values leave out the key column, so the matched row keeps its key while every
            // other annotated column is overwritten from the object.
            ContentValues contentValues = ClassParser.getContentValues(obj);

            String where = primaryKeyInfo.name() + "=?";
            String[] args = {ClassParser.getPrimaryKeyValue(obj)};
            mSQLiteDatabase.update(tableName, contentValues, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for the listener forms; the handler calls only the one that matches the finished
     * operation.
     */
    public static interface SQLiteDAOListener {

        public <T> void onSelectAllDone(ArrayList<T> entities);

        public void onDeleteAllDone();

        public void onInsertDone();

        public void onDeleteDone();

        public void onUpdateDone();
    }

    /**
     * Empty bodies, so callers override only the callbacks they need.
     */
    public static abstract class SimpleSQLiteDAOListener implements SQLiteDAOListener {

        @Override
        public <T> void onSelectAllDone(ArrayList<T> entities) {

        }

        @Override
        public void onDeleteAllDone() {

        }

        @Override
        public void onInsertDone() {

        }

        @Override
        public void onDeleteDone() {

        }

        @Override
        public void onUpdateDone() {

        }
    }

    private class ListenerHandler extends Handler {
        ListenerHandler() {
            // Bound to the main looper, so callbacks run on the UI thread whichever thread started
            // the operation.
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int unique = msg.arg1;
            SQLiteDAOListener listener = mSQLiteDAOListeners.get(unique);
            // A key with no stored listener is ignored; otherwise the listener is removed after
            // its callback, so each registration fires once.
            if (listener != null) {
                switch (msg.what) {
                    case ON_SELECT_ALL_DONE:
                        listener.onSelectAllDone((ArrayList) msg.obj);
                        break;
                    case ON_DELETE_ALL_DONE:
                        listener.onDeleteAllDone();
                        break;
                    case ON_INSERT_DONE:
                        listener.onInsertDone();
                        break;
                    case ON_UPDATE_DONE:
                        listener.onUpdateDone();
                        break;
                    case ON_DELETE_DONE:
                        listener.onDeleteDone();
                        break;
                }
                mSQLiteDAOListeners.remove(unique);
            }
        }
    }

}
