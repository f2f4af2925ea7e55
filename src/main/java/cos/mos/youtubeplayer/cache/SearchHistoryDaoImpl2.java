/*
 * Stores and reads search-history rows in the SearchHistoryEntry table through Room. The
 * constructor builds one insert adapter and three reusable delete statements once, and the
 * overridden methods then use them. Each write runs in its own database transaction. The shared
 * statements are acquired, bound with their single argument, executed, and released in the finally
 * block so they can be reused. The read returns an RxJava Flowable that Room re-runs whenever the
 * searchhistoryentry table changes, mapping each cursor row back into a SearchHistoryEntry.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchHistoryDaoImpl2 extends PlaylistItemDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<SearchHistoryEntry> insertionAdapter;
  private final SharedSQLiteStatement trimQuery;
  private final SharedSQLiteStatement deleteByIdQuery;
  private final SharedSQLiteStatement clearQuery;

  public SearchHistoryDaoImpl2(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SearchHistoryEntry>(database) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh rowid for a new entry. An
        // entry that already carries an id, say 7, replaces row 7 because of INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `SearchHistoryEntry`(`id`,`content`,`timestamp`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          SearchHistoryEntry entity) {
        statement.bindLong(1, entity.id);
        // A null content is bound as SQL NULL, since bindString is not used for missing text.
        if (entity.content == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.content);
        }
        statement.bindLong(3, entity.timestamp);
      }
    };
    // Worked example with a bound count of 3 and timestamps 50, 40, 30, 20: OFFSET 2 picks 30, and
    // only the row at 20 is deleted. Rows tied with the cutoff timestamp survive, so ties can
    // leave more rows than the count. When the count exceeds the row count, the subquery yields
    // NULL, no comparison is true, and nothing is deleted.
    this.trimQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Keeps only the newest entries, as many as the bound count.
        final String query = "DELETE FROM searchhistoryentry WHERE timestamp < (SELECT timestamp FROM searchhistoryentry ORDER BY timestamp DESC LIMIT 1 OFFSET ? - 1)";
        return query;
      }
    };
    this.deleteByIdQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM searchhistoryentry WHERE id = ?";
        return query;
      }
    };
    this.clearQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM searchhistoryentry";
        return query;
      }
    };
  }

  @Override
  void insertItem(SearchHistoryEntry entry) {
    // The insert is committed only if setTransactionSuccessful is reached. If the adapter throws,
    // endTransaction in the finally block rolls it back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  void deleteItem(int limit) {
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally block. This returns it to the shared pool even when the delete fails.
    final SupportSQLiteStatement stmt = trimQuery.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      stmt.bindLong(_argIndex, limit);
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      trimQuery.release(stmt);
    }
  }

  @Override
  void updateItem(int id) {
    // Deletes at most the one row whose id matches; an unknown id changes nothing.
    final SupportSQLiteStatement stmt = deleteByIdQuery.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      stmt.bindLong(_argIndex, id);
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdQuery.release(stmt);
    }
  }

  @Override
  Flowable<List<SearchHistoryEntry>> queryItems(int limit) {
    final String _sql = "SELECT * FROM searchhistoryentry ORDER BY timestamp DESC LIMIT ?";
    // The query is sized for one argument. It is released only in the callable's finalize, because
    // the Flowable may run it again on every table change.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    statement.bindLong(_argIndex, limit);
    // Listing the table makes the Flowable emit a fresh list after any insert, trim or delete on
    // searchhistoryentry.
    return RxRoom.createFlowable(this.database, new String[]{"searchhistoryentry"}, new Callable<List<SearchHistoryEntry>>() {
      @Override
      public List<SearchHistoryEntry> call() throws Exception {
        final Cursor _cursor = database.query(statement);
        try {
          // getColumnIndexOrThrow fails the query if the table lacks one of these columns.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final List<SearchHistoryEntry> _result = new ArrayList<SearchHistoryEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SearchHistoryEntry _item;
            _item = new SearchHistoryEntry(_tmpContent,_tmpTimestamp);
            // The id is not a constructor argument, so it is set after the entry is built.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        statement.release();
      }
    });
  }
}
