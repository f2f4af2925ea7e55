package cos.mos.youtubeplayer.cache;

import android.arch.persistence.db.e;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.b.a_2;
import android.arch.persistence.room.b_2;
import android.arch.persistence.room.d_2;
import android.arch.persistence.room.i;
import android.arch.persistence.room.k;
import android.database.Cursor;

import io.reactivex.u;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RemotePlaylistDaoImpl extends RemotePlaylistDao {
    private final RoomDatabase database;
    private final d_2 pageInsertAdapter;
    private final d_2 playlistInsertAdapter;
    private final d_2 cachedVideoInsertAdapter;
    private final d_2 clickCountInsertAdapter;
    private final k clickCountUpdater;
    public RemotePlaylistDaoImpl(RoomDatabase database) {
        this.database = database;
        this.pageInsertAdapter = new d_2<RemotePlaylistPage>(database) {
            @Override
            public String a() {
                return "INSERT OR REPLACE INTO `RemotePlaylistPage`(`plid`,`page_token`,`next_page_token`,`videosInPage`,`time_stamp`) VALUES (?,?,?,?,?)";
            }
            @Override
            public void a(e stmt, RemotePlaylistPage value) {
                if (value.plid == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.plid);
                }
                if (value.pageToken == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.pageToken);
                }
                if (value.nextPageToken == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.nextPageToken);
                }
                stmt.a(4, value.videosInPage);
                stmt.a(5, value.timeStamp);
            }
        };
        this.playlistInsertAdapter = new d_2<RemotePlaylist>(database) {
            @Override
            public String a() {
                return "INSERT OR REPLACE INTO `RemotePlaylist`(`plid`,`title`,`thumbnail_url`,`total_videos`,`time_stamp`,`channel_id`,`channel_page_token`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void a(e stmt, RemotePlaylist value) {
                if (value.plid == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.plid);
                }
                if (value.title == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.title);
                }
                if (value.thumbnailUrl == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.thumbnailUrl);
                }
                stmt.a(4, value.totalVideos);
                stmt.a(5, value.timeStamp);
                if (value.channelId == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.channelId);
                }
                if (value.channelPageToken == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.channelPageToken);
                }
            }
        };
        this.cachedVideoInsertAdapter = new d_2<RemotePlaylistCachedVideo>(database) {
            @Override
            public String a() {
                return "INSERT OR REPLACE INTO `RemotePlaylistPage_CachedVideo`(`vid`,`plid`,`page_token`,`position`) VALUES (?,?,?,?)";
            }

            @Override
            public void a(e stmt, RemotePlaylistCachedVideo value) {
                if (value.vid == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.vid);
                }
                if (value.plid == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.plid);
                }
                if (value.pageToken == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.pageToken);
                }
                stmt.a(4, value.position);
            }
        };
        this.clickCountInsertAdapter = new d_2<RemotePlaylistClickCount>(database) {
            @Override
            public String a() {
                return "INSERT OR ABORT INTO `RemotePlaylistClickCount`(`plid`,`count`) VALUES (?,?)";
            }

            @Override
            public void a(e stmt, RemotePlaylistClickCount value) {
                if (value.plid == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.plid);
                }
                stmt.a(2, value.count);
            }
        };
        this.clickCountUpdater = new k(database) {
            @Override
            public String a() {
                return "UPDATE RemotePlaylistClickCount SET count = count + 1 WHERE plid = ?";
            }
        };
    }

    @Override
    public void insertPage(final RemotePlaylistPage remotePlaylistPage) {
        this.database.f();
        try {
            this.pageInsertAdapter.a(remotePlaylistPage);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public void insertPlaylist(final RemotePlaylist Remoteplaylist) {
        this.database.f();
        try {
            this.playlistInsertAdapter.a(Remoteplaylist);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public void insertCachedVideos(final List<RemotePlaylistCachedVideo> cachedVideos) {
        this.database.f();
        try {
            this.cachedVideoInsertAdapter.a(cachedVideos);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    u<List<VideoItem>> queryCachedVideos(final String plid, final String pageToken, final long oldestValidTimeStamp) {
        final String _sql = "SELECT CachedVideo.* FROM CachedVideo INNER JOIN RemotePlaylistPage_CachedVideo ON RemotePlaylistPage_CachedVideo.vid = CachedVideo.vid WHERE RemotePlaylistPage_CachedVideo.plid = ? AND RemotePlaylistPage_CachedVideo.page_token = ? AND CachedVideo.time_stamp >= ? ORDER BY RemotePlaylistPage_CachedVideo.position";
        final i _statement = i.a(_sql, 3);
        int _argIndex = 1;
        if (plid == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, plid);
        }
        _argIndex = 2;
        if (pageToken == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, pageToken);
        }
        _argIndex = 3;
        _statement.a(_argIndex, oldestValidTimeStamp);
        return u.b(new Callable<List<VideoItem>>() {
            @Override
            public List<VideoItem> call() throws Exception {
                return readCachedVideos();
            }


            public List<VideoItem> readCachedVideos() throws Exception {
                final Cursor _cursor = RemotePlaylistDaoImpl.this.database.a(_statement);
                try {
                    final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
                    final int _cursorIndexOfLargeThumbnailUrl = _cursor.getColumnIndexOrThrow("large_thumbnail_url");
                    final int _cursorIndexOfViewedCount = _cursor.getColumnIndexOrThrow("viewed_count");
                    final int _cursorIndexOfFetchedAt = _cursor.getColumnIndexOrThrow("time_stamp");
                    final List<VideoItem> _result = new ArrayList<VideoItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoItem _item;
                        _item = new VideoItem();
                        _item.videoId = _cursor.getString(_cursorIndexOfVid);
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.thumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                        _item.channelTitle = _cursor.getString(_cursorIndexOfLargeThumbnailUrl);
                        _item.viewCount = _cursor.getLong(_cursorIndexOfViewedCount);
                        _item.fetchedAt = _cursor.getLong(_cursorIndexOfFetchedAt);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.b();
                }
            }
        });
    }

    @Override
    u<RemotePlaylistPage> queryPage(final String plid, final String pageToken, final long oldestValidTimeStamp) {
        final String _sql = "SELECT * FROM RemotePlaylistPage WHERE plid = ? AND page_token = ? AND time_stamp >= ?";
        final i _statement = i.a(_sql, 3);
        int _argIndex = 1;
        if (plid == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, plid);
        }
        _argIndex = 2;
        if (pageToken == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, pageToken);
        }
        _argIndex = 3;
        _statement.a(_argIndex, oldestValidTimeStamp);
        return u.b(new Callable<RemotePlaylistPage>() {
            @Override
            public RemotePlaylistPage call() throws Exception {
                return readPage();
            }


            public RemotePlaylistPage readPage() throws Exception {
                final Cursor _cursor = RemotePlaylistDaoImpl.this.database.a(_statement);
                try {
                    final int _cursorIndexOfPlid = _cursor.getColumnIndexOrThrow("plid");
                    final int _cursorIndexOfPageToken = _cursor.getColumnIndexOrThrow("page_token");
                    final int _cursorIndexOfNextPageToken = _cursor.getColumnIndexOrThrow("next_page_token");
                    final int _cursorIndexOfVideosInPage = _cursor.getColumnIndexOrThrow("videosInPage");
                    final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
                    final RemotePlaylistPage _result;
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
                    if (_result == null) {
                        throw new b_2("Query returned empty result set: " + _statement.a());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.b();
                }
            }
        });
    }

    @Override
    u<List<RemotePlaylist>> queryPlaylists(final List<String> keys, final long oldestValidTimeStamp) {
        final StringBuilder _stringBuilder = a_2.a();
        _stringBuilder.append("SELECT * FROM RemotePlaylist WHERE plid IN (");
        final int _inputSize = keys.size();
        a_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND time_stamp >= ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final i _statement = i.a(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : keys) {
            if (_item == null) {
                _statement.a(_argIndex);
            } else {
                _statement.a(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        _statement.a(_argIndex, oldestValidTimeStamp);
        return u.b(new Callable<List<RemotePlaylist>>() {
            @Override
            public List<RemotePlaylist> call() throws Exception {
                return readPlaylists();
            }


            public List<RemotePlaylist> readPlaylists() throws Exception {
                final Cursor _cursor = RemotePlaylistDaoImpl.this.database.a(_statement);
                try {
                    final int _cursorIndexOfPlid = _cursor.getColumnIndexOrThrow("plid");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
                    final int _cursorIndexOfTotalVideos = _cursor.getColumnIndexOrThrow("total_videos");
                    final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
                    final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
                    final int _cursorIndexOfChannelPageToken = _cursor.getColumnIndexOrThrow("channel_page_token");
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
                    _statement.b();
                }
            }
        });
    }
}
