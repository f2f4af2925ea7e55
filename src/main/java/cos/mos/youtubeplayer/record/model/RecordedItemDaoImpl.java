/*
 * Implements RecordedItemDao over a RoomDatabase using the RecordedItem table. The constructor
 * prepares insertion and deletion adapters that hold their SQL and bindings. observeItems passes
 * the table name and a Callable that maps every row to a RecordedItem to j.a. The column names
 * read back must match the insertion column list and the public fields of RecordedItem.
 */
package cos.mos.youtubeplayer.record.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class RecordedItemDaoImpl extends RecordedItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecordedItem> __insertionAdapterOfRecordedItem;

  private final EntityDeletionOrUpdateAdapter<RecordedItem> __deletionAdapterOfRecordedItem;

  public RecordedItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordedItem = new EntityInsertionAdapter<RecordedItem>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an item left at the default id 0 is inserted
        // without an id value, while id 5 is stored as 5. OR ABORT makes a conflicting row fail
        // the statement.
        return "INSERT OR ABORT INTO `RecordedItem`(`id`,`vocalPath`,`bgmPath`,`timestamp`,`title`,`artist`,`albumId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordedItem value) {
        // Placeholders follow the column list: id 1, vocalPath 2, bgmPath 3, timestamp 4, title 5,
        // artist 6, albumId 7. Null strings go to the single-argument a.
        stmt.bindLong(1, value.id);
        if (value.vocalPath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.vocalPath);
        }
        if (value.bgmPath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bgmPath);
        }
        stmt.bindLong(4, value.timestamp);
        if (value.title == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.title);
        }
        if (value.artist == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.artist);
        }
        stmt.bindLong(7, value.albumId);
      }
    };
    // Deletes by id alone, matching RecordedItem.equals, which also compares only ids.
    this.__deletionAdapterOfRecordedItem = new EntityDeletionOrUpdateAdapter<RecordedItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RecordedItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordedItem value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public Flowable<List<RecordedItem>> observeItems() {
    // No arguments are bound, so the statement is built once per observeItems call and reused by
    // every run of call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RecordedItem", 0);
    // The table name array names the table the query reads from, next to the Callable that
    // performs the query.
    return RxRoom.createFlowable(__db, new String[]{"RecordedItem"}, new Callable<List<RecordedItem>>() {
      @Override
      public List<RecordedItem> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are resolved by name, so a renamed column makes getColumnIndexOrThrow throw
          // rather than read the wrong field.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVocalPath = _cursor.getColumnIndexOrThrow("vocalPath");
          final int _cursorIndexOfBgmPath = _cursor.getColumnIndexOrThrow("bgmPath");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
          final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
          // Every row becomes a new RecordedItem; an empty table gives an empty list, never null.
          final List<RecordedItem> _result = new ArrayList<RecordedItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecordedItem _item;
            _item = new RecordedItem();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.vocalPath = _cursor.getString(_cursorIndexOfVocalPath);
            _item.bgmPath = _cursor.getString(_cursorIndexOfBgmPath);
            _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.artist = _cursor.getString(_cursorIndexOfArtist);
            _item.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // b is deferred to finalize, unlike LyricsDaoImpl, which calls it after each run. The
        // statement therefore stays available for repeated runs of call until this Callable is
        // collected.
        _statement.release();
      }
    });
  }
}
