/*
 * Stores RecordedSong rows in a Room database. Insert and delete each run one prepared statement
 * through an adapter inside their own transaction, while getAll turns a SELECT into a Flowable
 * that RxRoom re-runs whenever the RecordedSong table is invalidated. The adapters' column order
 * and the cursor's column names must match the RecordedSong fields.
 */
package cos.mos.youtubeplayer.record.model;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RecordedSongDaoImpl extends RecordedSongDao {
    private final RoomDatabase database;
    private final android.arch.persistence.room.EntityInsertionAdapter<RecordedSong> insertionAdapter;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<RecordedSong> deletionAdapter;

    public RecordedSongDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<RecordedSong>(database) {

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a new RecordedSong, whose id defaults to
                // 0, is inserted without an explicit id; OR ABORT makes a constraint conflict
                // throw instead of replacing a row.
                return "INSERT OR ABORT INTO `RecordedSong`(`id`,`path`,`albumId`,`name`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement e, RecordedSong value) {
                // Placeholders are 1-based and follow the column list above; null strings must go
                // through bindNull.
                e.bindLong(1, value.id);
                if (value.path == null) {
                    e.bindNull(2);
                } else {
                    e.bindString(2, value.path);
                }
                e.bindLong(3, value.albumId);
                if (value.name == null) {
                    e.bindNull(4);
                } else {
                    e.bindString(4, value.name);
                }
                e.bindLong(5, value.timestamp);
            }
        };
        this.deletionAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<RecordedSong>(database) {

            @Override
            public String createQuery() {
                // Only the id is matched; the other fields of the passed object play no part in
                // the delete.
                return "DELETE FROM `RecordedSong` WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement e, RecordedSong value) {
                e.bindLong(1, value.id);
            }
        };
    }

    @Override
    public long insert(final RecordedSong song) {
        // setTransactionSuccessful is reached only if insertion did not throw; endTransaction in
        // finally then commits, or rolls back after an exception.
        this.database.beginTransaction();
        try {
            // Returns the SQLite row id of the new row.
            long _result = this.insertionAdapter.insertAndReturnId(song);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(final RecordedSong music) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(music);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    io.reactivex.Flowable<List<RecordedSong>> getAll() {
        // The statement has no bind arguments and is acquired once, then reused by each re-query
        // until it is released in finalize; newest recordings come first.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM RecordedSong ORDER BY timestamp DESC", 0);
        // Naming the table lets RxRoom re-run the callable and emit a fresh list after writes to
        // RecordedSong.
        return android.arch.persistence.room.RxRoom.createFlowable(this.database, new String[]{"RecordedSong"}, new Callable<List<RecordedSong>>() {
            @Override
            public List<RecordedSong> call() throws Exception {
                final Cursor _cursor = database.query(_statement);
                try {
                    // Column positions are resolved by name once per query; a missing column
                    // throws IllegalArgumentException.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
                    final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
                    final List<RecordedSong> _result = new ArrayList<RecordedSong>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecordedSong _item;
                        // The no-arg constructor sets timestamp to now, and the stored value
                        // replaces it below.
                        _item = new RecordedSong();
                        _item.id = _cursor.getLong(_cursorIndexOfId);
                        _item.path = _cursor.getString(_cursorIndexOfPath);
                        _item.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if a column read throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query to RoomSQLiteQuery only when the callable is
                // garbage-collected.
                _statement.release();
            }
        });
    }
}
