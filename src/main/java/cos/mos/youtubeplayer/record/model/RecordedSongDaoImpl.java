package cos.mos.youtubeplayer.record.model;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RecordedSongDaoImpl extends RecordedSongDao {
    private final RoomDatabase database;
    private final android.arch.persistence.room.d_2<RecordedSong> insertionAdapter;
    private final android.arch.persistence.room.c_2<RecordedSong> deletionAdapter;

    public RecordedSongDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.d_2<RecordedSong>(database) {

            @Override
            public String a() {
                return "INSERT OR ABORT INTO `RecordedSong`(`id`,`path`,`albumId`,`name`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void a(android.arch.persistence.db.e e, RecordedSong value) {
                e.a(1, value.id);
                if (value.path == null) {
                    e.a(2);
                } else {
                    e.a(2, value.path);
                }
                e.a(3, value.albumId);
                if (value.name == null) {
                    e.a(4);
                } else {
                    e.a(4, value.name);
                }
                e.a(5, value.timestamp);
            }
        };
        this.deletionAdapter = new android.arch.persistence.room.c_2<RecordedSong>(database) {

            @Override
            public String a() {
                return "DELETE FROM `RecordedSong` WHERE `id` = ?";
            }

            @Override
            public void a(android.arch.persistence.db.e e, RecordedSong value) {
                e.a(1, value.id);
            }
        };
    }

    @Override
    public long insert(final RecordedSong song) {
        this.database.f();
        try {
            long _result = this.insertionAdapter.b(song);
            this.database.h();
            return _result;
        } finally {
            this.database.g();
        }
    }

    @Override
    public void delete(final RecordedSong music) {
        this.database.f();
        try {
            this.deletionAdapter.a(music);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    io.reactivex.h<List<RecordedSong>> getAll() {
        final android.arch.persistence.room.i _statement = android.arch.persistence.room.i.a("SELECT * FROM RecordedSong ORDER BY timestamp DESC", 0);
        return android.arch.persistence.room.j.a(this.database, new String[]{"RecordedSong"}, new Callable<List<RecordedSong>>() {
            @Override
            public List<RecordedSong> call() throws Exception {
                final Cursor _cursor = database.a(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
                    final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
                    final List<RecordedSong> _result = new ArrayList<RecordedSong>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecordedSong _item;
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
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.b();
            }
        });
    }
}
