/*
 * Reads and writes cached video rows in the Room table CachedVideo, backing VideoLoader's save and
 * fetch. save writes a whole list in one transaction using an INSERT OR REPLACE adapter. fetch
 * builds a query with one placeholder per id plus a timestamp bound, binds every argument
 * immediately, and returns a Single that runs the query only when subscribed. The rows are then
 * mapped into VideoItem objects, and the cursor and statement are freed.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CachedVideoDaoImpl extends VideoLoader {
    /**
     * Shared by both the insertion adapter and the query path.
     */
    private final RoomDatabase database;
    /**
     * Built once in the constructor; its insert compiles createQuery's SQL and calls bind once per
     * item.
     */
    private final EntityInsertionAdapter insertionAdapter;

    public CachedVideoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<VideoItem>(database) {
            public String createQuery() {
                // OR REPLACE makes a row that conflicts on a key constraint overwrite the old row
                // instead of failing the whole batch.
                return "INSERT OR REPLACE INTO `CachedVideo`(`vid`,`title`,`thumbnail_url`,`large_thumbnail_url`,`viewed_count`,`time_stamp`) VALUES (?,?,?,?,?,?)";
            }

            // Positions 1 to 6 follow the column order in createQuery; the four strings bind NULL
            // when absent, and the last two are bound as longs with no null check.
            public void bind(SupportSQLiteStatement stmt, VideoItem value) {
                if (value.videoId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.videoId);
                }

                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }

                if (value.thumbnailUrl == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.thumbnailUrl);
                }

                if (value.largeThumbnailUrl == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.largeThumbnailUrl);
                }

                stmt.bindLong(5, value.viewCount);
                stmt.bindLong(6, value.fetchedAt);
            }
        };
    }

    @Override
    void save(List<VideoItem> videos) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
        // either all items are written or none are.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(videos);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    io.reactivex.Single<List<VideoItem>> fetch(List<String> videoIds, final long minFetchedAt) {
        // For ids ["a","b"] this builds "SELECT * FROM CachedVideo WHERE vid IN (?,?) AND
        // time_stamp >= ?" with 3 arguments: "a" at 1, "b" at 2 and minFetchedAt at 3.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM CachedVideo");
        _stringBuilder.append(" WHERE vid IN (");
        int _inputSize = videoIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND time_stamp >= ");
        _stringBuilder.append("?");
        String _sql = _stringBuilder.toString();
        int _argCount = 0 + _inputSize + 1;
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        for (String _item : videoIds) {
            if (_item == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, _item);
            }

            ++_argIndex;
        }

        // After the loop, _argIndex equals videoIds.size() + 1, which is the last placeholder.
        statement.bindLong(_argIndex, minFetchedAt);

        // Arguments are bound when fetch is called, but the database is queried only on
        // subscription, on the subscriber's thread.
        return io.reactivex.Single.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return readRows();
            }

            public List<VideoItem> readRows() throws Exception {
                Cursor _cursor = CachedVideoDaoImpl.this.database.query(statement);

                List<VideoItem> _inputs;
                try {
                    // getColumnIndexOrThrow fails fast with IllegalArgumentException if the table
                    // lacks a column, before any row is read.
                    int _vid = _cursor.getColumnIndexOrThrow("vid");
                    int _title = _cursor.getColumnIndexOrThrow("title");
                    int _thumbnail_url = _cursor.getColumnIndexOrThrow("thumbnail_url");
                    int _large_thumbnail_url = _cursor.getColumnIndexOrThrow("large_thumbnail_url");
                    int _viewed_count = _cursor.getColumnIndexOrThrow("viewed_count");
                    int _time_stamp = _cursor.getColumnIndexOrThrow("time_stamp");
                    _inputs = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        VideoItem _item = new VideoItem();
                        _item.videoId = _cursor.getString(_vid);
                        _item.title = _cursor.getString(_title);
                        _item.thumbnailUrl = _cursor.getString(_thumbnail_url);
                        _item.largeThumbnailUrl = _cursor.getString(_large_thumbnail_url);
                        _item.viewCount = _cursor.getLong(_viewed_count);
                        _item.fetchedAt = _cursor.getLong(_time_stamp);
                        _inputs.add(_item);
                    }
                } finally {
                    // Runs even when reading fails, so the cursor is closed and the statement is
                    // handed back to Room's pool.
                    _cursor.close();
                    statement.release();
                }

                return _inputs;
            }
        });
    }
}
