/*
 * Implements LyricsDao over a RoomDatabase with SQL against the Lyrics table, keyed by filename.
 * Writes go through an insertion or a deletion adapter built once in the constructor and are
 * bracketed by the database's f, h and g calls. observeLyrics binds its query eagerly and runs it
 * inside a Callable.
 */
package cos.mos.youtubeplayer.record.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class LyricsDaoImpl extends LyricsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Lyric> __insertionAdapterOfLyric;

  private final SharedSQLiteStatement __deletionAdapterOfLyrics;

  public LyricsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds filename to placeholder 1 and lyrics to placeholder 2. A null field goes to the
    // single-argument a instead of being passed as a value.
    this.__insertionAdapterOfLyric = new EntityInsertionAdapter<Lyric>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that collides on a unique constraint overwrite the old one
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `Lyrics`(`filename`,`lyrics`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Lyric value) {
        if (value.filename == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filename);
        }
        if (value.lyrics == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.lyrics);
        }
      }
    };
    this.__deletionAdapterOfLyrics = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Lyrics WHERE filename = ?";
      }
    };
  }

  @Override
  public void insertLyrics(Lyric lyrics) {
    // h is reached only if the adapter's insert returns normally, while g in finally runs on every
    // path.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLyric.insert(lyrics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLyrics(String filename) {
    // The statement comes from the adapter and is handed back through a in finally, after g,
    // whether or not the delete succeeded.
    final SupportSQLiteStatement __stmt = __deletionAdapterOfLyrics.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (filename == null) {
        __stmt.bindNull(_argIndex);
      } else {
        __stmt.bindString(_argIndex, filename);
      }
      __stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deletionAdapterOfLyrics.release(__stmt);
    }
  }

  @Override
  public Maybe<Lyric> observeLyrics(String filename) {
    // The filename is bound once here, so the returned value always queries the name given at this
    // call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Lyrics WHERE filename = ?", 1);
    int _argIndex = 1;
    if (filename == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filename);
    }
    return Maybe.fromCallable(new Callable<Lyric>() {
      @Override
      public Lyric call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfLyrics = _cursor.getColumnIndexOrThrow("lyrics");
          final Lyric _result;
          // Only the first matching row is read; with no match the callable returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpLyrics;
            _tmpLyrics = _cursor.getString(_cursorIndexOfLyrics);
            _result = new Lyric(_tmpFilename,_tmpLyrics);
          } else {
            _result = null;
          }
          return _result;
        } finally {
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
