/*
 * Stores search history in a Room database table with the columns id, content and timestamp. The
 * constructor prepares one insertion adapter, one deletion adapter and two shared statements;
 * later calls reuse them. Every write runs inside its own transaction. Both reads return at most
 * the five newest rows. observeRecent wraps the same query in an RxRoom Flowable, which runs it
 * again whenever the table changes.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDaoImpl implements SearchHistoryDao {
    /**
     * Database that owns the adapters and statements; every transaction and query in this class
     * goes through it.
     */
    private final RoomDatabase __db;
    private final android.arch.persistence.room.EntityInsertionAdapter<SearchHistoryEntry> __insertionAdapterOfSearchHistoryEntry;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<SearchHistoryEntry> __deletionAdapterOfSearchHistoryEntry;
    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfTrimToLimit;
    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfClearAll;

    public SearchHistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // nullif(?, 0) stores NULL for an id of 0, so an entry that was never saved gets a fresh
        // id from SQLite. A nonzero id replaces the existing row that has that id.
        this.__insertionAdapterOfSearchHistoryEntry = new android.arch.persistence.room.EntityInsertionAdapter<SearchHistoryEntry>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `SearchHistoryEntry`(`id`,`content`,`timestamp`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, SearchHistoryEntry value) {
                stmt.bindLong(1, value.id);
                // A null content is stored as SQL NULL rather than passed to bindString.
                if (value.content == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.content);
                }
                stmt.bindLong(3, value.timestamp);
            }
        };
        // Rows are matched by id alone; content and timestamp are ignored.
        this.__deletionAdapterOfSearchHistoryEntry = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<SearchHistoryEntry>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SearchHistoryEntry` WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, SearchHistoryEntry value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__preparedStmtOfTrimToLimit = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The subquery finds the fifth-newest timestamp, and only strictly older rows are
                // deleted. Example: with timestamps 10, 20, 30, 40, 50 and 60, the fifth newest is
                // 20, so only 10 goes. Rows that tie with the fifth timestamp all survive, so more
                // than five can remain. With fewer than five rows the subquery is NULL, the
                // comparison is never true, and nothing is deleted.
                final String _query = "DELETE FROM searchhistoryentry WHERE timestamp < (SELECT timestamp FROM searchhistoryentry ORDER BY timestamp DESC LIMIT 1 OFFSET 4)";
                return _query;
            }
        };
        this.__preparedStmtOfClearAll = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM searchhistoryentry";
                return _query;
            }
        };
    }

    @Override
    public void insert(SearchHistoryEntry entry) {
        // Without setTransactionSuccessful before endTransaction, the insert would be rolled back;
        // an exception skips that call and so discards the change.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSearchHistoryEntry.insert(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SearchHistoryEntry entry) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfSearchHistoryEntry.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void trimToLimit() {
        // acquire hands out the shared compiled statement, and release in the finally block
        // returns it even when the delete throws.
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfTrimToLimit.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfTrimToLimit.release(_stmt);
        }
    }

    @Override
    public void clearAll() {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    @Override
    public List<SearchHistoryEntry> getRecent() {
        // Runs synchronously on the calling thread and returns up to five entries, newest first.
        final String _sql = "SELECT * FROM searchhistoryentry ORDER BY timestamp DESC LIMIT 5";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name; getColumnIndexOrThrow fails fast if the
            // schema lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final List<SearchHistoryEntry> _result = new ArrayList<SearchHistoryEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SearchHistoryEntry _item;
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                // The constructor takes only content and timestamp, so id is filled in afterwards
                // from the row.
                _item = new SearchHistoryEntry(_tmpContent,_tmpTimestamp);
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public io.reactivex.Flowable<List<SearchHistoryEntry>> observeRecent() {
        final String _sql = "SELECT * FROM searchhistoryentry ORDER BY timestamp DESC LIMIT 5";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        // RxRoom reruns the callable each time the searchhistoryentry table is invalidated, so
        // every insert, delete, trim or clear makes subscribers receive a fresh list.
        return android.arch.persistence.room.RxRoom.createFlowable(__db, new String[]{"searchhistoryentry"}, new java.util.concurrent.Callable<List<SearchHistoryEntry>>() {
            @Override
            public List<SearchHistoryEntry> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
                    final List<SearchHistoryEntry> _result = new ArrayList<SearchHistoryEntry>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final SearchHistoryEntry _item = new SearchHistoryEntry(_cursor.getString(_cursorIndexOfContent), _cursor.getLong(_cursorIndexOfTimestamp));
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here: the same statement is queried again on each
                    // change and is released once, in finalize.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
