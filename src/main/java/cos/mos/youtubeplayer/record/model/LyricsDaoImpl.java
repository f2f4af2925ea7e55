/*
 * Implements LyricsDao over a RoomDatabase with SQL against the Lyrics table, keyed by filename.
 * Writes go through an insertion or a deletion adapter built once in the constructor and are
 * bracketed by the database's f, h and g calls. observeLyrics binds its query eagerly and runs it
 * inside a Callable.
 */
package cos.mos.youtubeplayer.record.model;

import android.arch.persistence.db.e;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.d_2;
import android.arch.persistence.room.i;
import android.arch.persistence.room.k;
import android.database.Cursor;

import io.reactivex.l;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class LyricsDaoImpl extends LyricsDao {
  private final RoomDatabase __db;

  private final d_2<Lyric> __insertionAdapterOfLyric;

  private final k __deletionAdapterOfLyrics;

  public LyricsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds filename to placeholder 1 and lyrics to placeholder 2. A null field goes to the
    // single-argument a instead of being passed as a value.
    this.__insertionAdapterOfLyric = new d_2<Lyric>(__db) {
      @Override
      public String a() {
        // OR REPLACE makes a row that collides on a unique constraint overwrite the old one
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `Lyrics`(`filename`,`lyrics`) VALUES (?,?)";
      }

      @Override
      public void a(e stmt, Lyric value) {
        if (value.filename == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.filename);
        }
        if (value.lyrics == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.lyrics);
        }
      }
    };
    this.__deletionAdapterOfLyrics = new k(__db) {
      @Override
      public String a() {
        return "DELETE FROM Lyrics WHERE filename = ?";
      }
    };
  }

  @Override
  public void insertLyrics(Lyric lyrics) {
    // h is reached only if the adapter's insert returns normally, while g in finally runs on every
    // path.
    __db.f();
    try {
      __insertionAdapterOfLyric.a(lyrics);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteLyrics(String filename) {
    // The statement comes from the adapter and is handed back through a in finally, after g,
    // whether or not the delete succeeded.
    final e __stmt = __deletionAdapterOfLyrics.c();
    __db.f();
    try {
      int _argIndex = 1;
      if (filename == null) {
        __stmt.a(_argIndex);
      } else {
        __stmt.a(_argIndex, filename);
      }
      __stmt.a();
      __db.h();
    } finally {
      __db.g();
      __deletionAdapterOfLyrics.a(__stmt);
    }
  }

  @Override
  public l<Lyric> observeLyrics(String filename) {
    // The filename is bound once here, so the returned value always queries the name given at this
    // call.
    final i _statement = i.a("SELECT * FROM Lyrics WHERE filename = ?", 1);
    int _argIndex = 1;
    if (filename == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, filename);
    }
    return l.a(new Callable<Lyric>() {
      @Override
      public Lyric call() throws Exception {
        final Cursor _cursor = __db.a(_statement);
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
          _statement.b();
        }
      }
    });
  }
}
