/*
 * Implements RemotePlaylistDao by hand against Room's runtime classes. The constructor prepares
 * one insertion adapter per table plus a shared update statement, all bound to the given database.
 * Each insert method wraps its adapter in a transaction. Query methods bind their arguments into a
 * pooled RoomSQLiteQuery right away, then return a Single whose callable runs the query when
 * subscribed, maps cursor columns to fields by name, and closes the cursor and releases the
 * statement in a finally block.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.util.StringUtil;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RemotePlaylistDaoImpl extends RemotePlaylistDao {
    private final RoomDatabase database;
    /**
     * Each adapter compiles its SQL once and reuses the prepared statement on later inserts.
     */
    private final EntityInsertionAdapter pageInsertAdapter;
    private final EntityInsertionAdapter playlistInsertAdapter;
    private final EntityInsertionAdapter cachedVideoInsertAdapter;
    private final EntityInsertionAdapter clickCountInsertAdapter;
    private final SharedSQLiteStatement clickCountUpdater;
    public RemotePlaylistDaoImpl(RoomDatabase database) {
        this.database = database;
        // Re-saving a page replaces the row with the same (plid, page_token). The videosInPage
        // column has no ColumnInfo, so the column takes the field's name.
        this.pageInsertAdapter = new EntityInsertionAdapter<RemotePlaylistPage>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RemotePlaylistPage`(`plid`,`page_token`,`next_page_token`,`videosInPage`,`time_stamp`) VALUES (?,?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, RemotePlaylistPage value) {
                // Nullable strings are bound as SQL NULL explicitly, because bindString does not
                // accept null. The same pattern repeats in every bind below.
                if (value.plid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.plid);
                }
                if (value.pageToken == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.pageToken);
                }
                if (value.nextPageToken == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.nextPageToken);
                }
                // The int field is widened to long for binding.
                stmt.bindLong(4, value.videosInPage);
                stmt.bindLong(5, value.timeStamp);
            }
        };
        // Writes all seven RemotePlaylist columns. Rows created by fromPlaylistItem bind NULL for
        // both channel columns.
        this.playlistInsertAdapter = new EntityInsertionAdapter<RemotePlaylist>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RemotePlaylist`(`plid`,`title`,`thumbnail_url`,`total_videos`,`time_stamp`,`channel_id`,`channel_page_token`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemotePlaylist value) {
                if (value.plid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.plid);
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
                stmt.bindLong(4, value.totalVideos);
                stmt.bindLong(5, value.timeStamp);
                if (value.channelId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.channelId);
                }
                if (value.channelPageToken == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.channelPageToken);
                }
            }
        };
        // REPLACE on the (vid, plid, page_token) key means a refetch updates a video's position
        // instead of failing on the duplicate.
        this.cachedVideoInsertAdapter = new EntityInsertionAdapter<RemotePlaylistCachedVideo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RemotePlaylistPage_CachedVideo`(`vid`,`plid`,`page_token`,`position`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemotePlaylistCachedVideo value) {
                if (value.vid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.vid);
                }
                if (value.plid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.plid);
                }
                if (value.pageToken == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.pageToken);
                }
                stmt.bindLong(4, value.position);
            }
        };
        // INSERT OR ABORT makes a second insert for an existing plid fail with a constraint error
        // instead of overwriting its count.
        this.clickCountInsertAdapter = new EntityInsertionAdapter<RemotePlaylistClickCount>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `RemotePlaylistClickCount`(`plid`,`count`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemotePlaylistClickCount value) {
                if (value.plid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.plid);
                }
                stmt.bindLong(2, value.count);
            }
        };
        // Adds one to the count of the matching plid. When no row has that plid, nothing changes
        // and no row is created.
        this.clickCountUpdater = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE RemotePlaylistClickCount SET count = count + 1 WHERE plid = ?";
            }
        };
    }

    /**
     * When called inside runInTransaction, as PlaylistVideoHelper does, this begin/end pair nests
     * within the outer transaction, so nothing commits until the outer one does.
     */
    @Override
    public void insertPage(final RemotePlaylistPage remotePlaylistPage) {
        this.database.beginTransaction();
        try {
            this.pageInsertAdapter.insert(remotePlaylistPage);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertPlaylist(final RemotePlaylist Remoteplaylist) {
        this.database.beginTransaction();
        try {
            this.playlistInsertAdapter.insert(Remoteplaylist);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertCachedVideos(final List<RemotePlaylistCachedVideo> cachedVideos) {
        this.database.beginTransaction();
        try {
            // Inserting the list runs the prepared statement once per element inside this single
            // transaction. An empty list writes nothing.
            this.cachedVideoInsertAdapter.insert(cachedVideos);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The arguments are bound here, at assembly time. The query itself runs only when the returned
     * Single is subscribed.
     */
    @Override
    Single<List<VideoItem>> queryCachedVideos(final String plid, final String pageToken, final long oldestValidTimeStamp) {
        final String _sql = "SELECT CachedVideo.* FROM CachedVideo INNER JOIN RemotePlaylistPage_CachedVideo ON RemotePlaylistPage_CachedVideo.vid = CachedVideo.vid WHERE RemotePlaylistPage_CachedVideo.plid = ? AND RemotePlaylistPage_CachedVideo.page_token = ? AND CachedVideo.time_stamp >= ? ORDER BY RemotePlaylistPage_CachedVideo.position";
        // Takes a pooled statement sized for the three placeholders in _sql.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // SQL's "= NULL" never matches, so a null plid or pageToken produces an empty list rather
        // than an error.
        if (plid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, plid);
        }
        _argIndex = 2;
        if (pageToken == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pageToken);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, oldestValidTimeStamp);
        // fromCallable defers the cursor work to subscription and runs it on whatever scheduler
        // subscribes.
        return Single.fromCallable(new Callable<List<VideoItem>>() {
            @Override
            public List<VideoItem> call() throws Exception {
                return readCachedVideos();
            }


            public List<VideoItem> readCachedVideos() throws Exception {
                final Cursor _cursor = RemotePlaylistDaoImpl.this.database.query(_statement);
                try {
                    // Column indices are resolved once by name from CachedVideo.*. A missing
                    // column throws before any row is read.
                    final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
                    final int _cursorIndexOfLargeThumbnailUrl = _cursor.getColumnIndexOrThrow("large_thumbnail_url");
                    final int _cursorIndexOfViewedCount = _cursor.getColumnIndexOrThrow("viewed_count");
                    final int _cursorIndexOfFetchedAt = _cursor.getColumnIndexOrThrow("time_stamp");
                    final List<VideoItem> _result = new ArrayList<VideoItem>(_cursor.getCount());
                    // Rows arrive in position order because of the ORDER BY in _sql.
                    while (_cursor.moveToNext()) {
                        final VideoItem _item;
                        _item = new VideoItem();
                        _item.videoId = _cursor.getString(_cursorIndexOfVid);
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.thumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                        _item.largeThumbnailUrl = _cursor.getString(_cursorIndexOfLargeThumbnailUrl);
                        // Two columns map to fields with different names: viewed_count goes into
                        // viewCount, and time_stamp into fetchedAt.
                        _item.viewCount = _cursor.getLong(_cursorIndexOfViewedCount);
                        _item.fetchedAt = _cursor.getLong(_cursorIndexOfFetchedAt);
                        _result.add(_item);
                    }
                    // No matching rows yield an empty list, unlike queryPage, which fails.
                    // getVideos then sees a count mismatch instead of an error.
                    return _result;
                } finally {
                    // The cursor is closed before the statement goes back to the pool, and both
                    // happen even when a read throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        });
    }

    /**
     * Binding follows the same order as queryCachedVideos: plid at index 1, pageToken at 2 and the
     * cutoff at 3.
     */
    @Override
    Single<RemotePlaylistPage> queryPage(final String plid, final String pageToken, final long oldestValidTimeStamp) {
        final String _sql = "SELECT * FROM RemotePlaylistPage WHERE plid = ? AND page_token = ? AND time_stamp >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (plid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, plid);
        }
        _argIndex = 2;
        if (pageToken == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pageToken);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, oldestValidTimeStamp);
        return Single.fromCallable(new Callable<RemotePlaylistPage>() {
            @Override
            public RemotePlaylistPage call() throws Exception {
                return readPage();
            }


            public RemotePlaylistPage readPage() throws Exception {
                final Cursor _cursor = RemotePlaylistDaoImpl.this.database.query(_statement);
                try {
                    final int _cursorIndexOfPlid = _cursor.getColumnIndexOrThrow("plid");
                    final int _cursorIndexOfPageToken = _cursor.getColumnIndexOrThrow("page_token");
                    final int _cursorIndexOfNextPageToken = _cursor.getColumnIndexOrThrow("next_page_token");
                    final int _cursorIndexOfVideosInPage = _cursor.getColumnIndexOrThrow("videosInPage");
                    final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
                    final RemotePlaylistPage _result;
                    // Only the first row is read. With (plid, page_token) as the primary key, at
                    // most one row can match.
                    if (_cursor.moveToFirst()) {
                        final RemotePlaylistPage _item;
                        _item = new RemotePlaylistPage();
                        _item.plid = _cursor.getString(_cursorIndexOfPlid);
                        _item.pageToken = _cursor.getString(_cursorIndexOfPageToken);
                        _item.nextPageToken = _cursor.getString(_cursorIndexOfNextPageToken);
                        _item.videosInPage = _cursor.getInt(_cursorIndexOfVideosInPage);
                        _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        _result = _item;
                    } else {
                        _result = null;
                    }
                    // A missing or stale page ends in EmptyResultSetException. For example, a page
                    // whose time stamp is older than the cutoff fails here, and getVideos falls
                    // back to the network.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        });
    }

    /**
     * The IN list is built with one placeholder per key. For three keys the SQL ends "IN (?,?,?)
     * AND time_stamp >= ?", with four arguments in total.
     */
    @Override
    Single<List<RemotePlaylist>> queryPlaylists(final List<String> keys, final long oldestValidTimeStamp) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM RemotePlaylist WHERE plid IN (");
        final int _inputSize = keys.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND time_stamp >= ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound at indices 1 to n in list order. A null key is bound as NULL and matches
        // no row.
        for (final String _item : keys) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The cutoff always takes the last index, n + 1, which is 4 in the three-key example.
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, oldestValidTimeStamp);
        return Single.fromCallable(new Callable<List<RemotePlaylist>>() {
            @Override
            public List<RemotePlaylist> call() throws Exception {
                return readPlaylists();
            }


            public List<RemotePlaylist> readPlaylists() throws Exception {
                final Cursor _cursor = RemotePlaylistDaoImpl.this.database.query(_statement);
                try {
                    final int _cursorIndexOfPlid = _cursor.getColumnIndexOrThrow("plid");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
                    final int _cursorIndexOfTotalVideos = _cursor.getColumnIndexOrThrow("total_videos");
                    final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
                    final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
                    final int _cursorIndexOfChannelPageToken = _cursor.getColumnIndexOrThrow("channel_page_token");
                    // _sql has no ORDER BY, so row order is not tied to the order of keys.
                    // Duplicate keys also match a row only once; keys [a, a] return at most one
                    // row, which the fetcher treats as a miss.
                    final List<RemotePlaylist> _result = new ArrayList<RemotePlaylist>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RemotePlaylist _item;
                        _item = new RemotePlaylist();
                        _item.plid = _cursor.getString(_cursorIndexOfPlid);
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.thumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                        _item.totalVideos = _cursor.getLong(_cursorIndexOfTotalVideos);
                        _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        _item.channelId = _cursor.getString(_cursorIndexOfChannelId);
                        _item.channelPageToken = _cursor.getString(_cursorIndexOfChannelPageToken);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        });
    }
}
