package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDaoImpl implements SearchHistoryDao {
    private final RoomDatabase __db;
    private final android.arch.persistence.room.d_2<SearchHistoryEntry> __insertionAdapterOfSearchHistoryEntry;
    private final android.arch.persistence.room.c_2<SearchHistoryEntry> __deletionAdapterOfSearchHistoryEntry;
    private final android.arch.persistence.room.k __preparedStmtOfTrimToLimit;
    private final android.arch.persistence.room.k __preparedStmtOfClearAll;

    public SearchHistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchHistoryEntry = new android.arch.persistence.room.d_2<SearchHistoryEntry>(__db) {
            @Override
            public String a() {
                return "INSERT OR ABORT INTO `SearchHistoryEntry`(`id`,`content`,`timestamp`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void a(android.arch.persistence.db.e stmt, SearchHistoryEntry value) {
                stmt.a(1, value.id);
                if (value.content == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.content);
                }
                stmt.a(3, value.timestamp);
            }
        };
        this.__deletionAdapterOfSearchHistoryEntry = new android.arch.persistence.room.c_2<SearchHistoryEntry>(__db) {
            @Override
            public String a() {
                return "DELETE FROM `SearchHistoryEntry` WHERE `id` = ?";
            }

            @Override
            public void a(android.arch.persistence.db.e stmt, SearchHistoryEntry value) {
                stmt.a(1, value.id);
            }
        };
        this.__preparedStmtOfTrimToLimit = new android.arch.persistence.room.k(__db) {
            @Override
            public String a() {
                final String _query = "DELETE FROM searchhistoryentry WHERE timestamp < (SELECT timestamp FROM searchhistoryentry ORDER BY timestamp DESC LIMIT 1 OFFSET 4)";
                return _query;
            }
        };
        this.__preparedStmtOfClearAll = new android.arch.persistence.room.k(__db) {
            @Override
            public String a() {
                final String _query = "DELETE FROM searchhistoryentry";
                return _query;
            }
        };
    }

    @Override
    public void insert(SearchHistoryEntry entry) {
        __db.f();
        try {
            __insertionAdapterOfSearchHistoryEntry.a(entry);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void delete(SearchHistoryEntry entry) {
        __db.f();
        try {
            __deletionAdapterOfSearchHistoryEntry.a(entry);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void trimToLimit() {
        final android.arch.persistence.db.e _stmt = __preparedStmtOfTrimToLimit.c();
        __db.f();
        try {
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfTrimToLimit.a(_stmt);
        }
    }

    @Override
    public void clearAll() {
        final android.arch.persistence.db.e _stmt = __preparedStmtOfClearAll.c();
        __db.f();
        try {
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfClearAll.a(_stmt);
        }
    }

    @Override
    public List<SearchHistoryEntry> getRecent() {
        final String _sql = "SELECT * FROM searchhistoryentry ORDER BY timestamp DESC LIMIT 5";
        final android.arch.persistence.room.i _statement = android.arch.persistence.room.i.a(_sql, 0);
        final Cursor _cursor = __db.a(_statement);
        try {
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
                _item = new SearchHistoryEntry(_tmpContent,_tmpTimestamp);
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
