/*
 * Hand-written Room access for local playlists: LocalPlaylist holds playlists, and
 * LocalPlaylist_CachedVideo links video ids to a playlist with a time stamp, joined to CachedVideo
 * for video details. Writes go through statement adapters built once in the constructor. Each
 * write call runs in its own transaction, which commits only if the adapter returns normally.
 * Reads bind their arguments when the method is called, but return a Single whose callable runs
 * the query only on subscription. That callable maps each cursor row by column index, then closes
 * the cursor and releases the pooled statement in a finally block.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LocalPlaylistDao extends VideoCacheDao {

    /**
     * Shared by every adapter and query below; all transactions are opened on it.
     */
    private final RoomDatabase database;
    /**
     * Each adapter pairs the SQL from createQuery with a bind method that fills its ? slots in
     * order, starting at 1.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter<Category> insertPlaylistAdapter;
    private final android.arch.persistence.room.EntityInsertionAdapter<LocalPlaylistVideo> insertCachedVideoAdapter;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Category> deletePlaylistAdapter;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<LocalPlaylistVideo> deleteCachedVideoAdapter;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Category> updatePlaylistAdapter;

    /**
     * The adapters are given the same database, so their statements run inside the transactions
     * this class opens on it.
     */
    public LocalPlaylistDao(RoomDatabase roomDatabase) {
        database = roomDatabase;
        insertPlaylistAdapter = new android.arch.persistence.room.EntityInsertionAdapter<Category>(roomDatabase) {
            @Override
            public String createQuery() {
                // On a clash with a uniqueness constraint, SQLite skips the new row and leaves the
                // existing playlist as it was.
                return "INSERT OR IGNORE INTO `LocalPlaylist`(`id`,`title`) VALUES (?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Category item) {
                // id is boxed and may be null, so it is bound as SQL NULL; passing it to bindLong
                // would unbox it and throw NullPointerException.
                if (item.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, item.id);
                }
                if (item.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, item.name);
                }
            }
        };
        insertCachedVideoAdapter = new android.arch.persistence.room.EntityInsertionAdapter<LocalPlaylistVideo>(roomDatabase) {
            @Override
            public String createQuery() {
                // If the (vid, playlist) pair clashes with a unique key, SQLite deletes the old
                // row and inserts this one, so re-adding a video refreshes its time_stamp.
                return "INSERT OR REPLACE INTO `LocalPlaylist_CachedVideo`(`vid`,`localplaylist_id`,`time_stamp`) VALUES (?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, LocalPlaylistVideo item) {
                if (item.videoId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, item.videoId);
                }
                // playlistId and timeStamp are primitives and are always bound; an unset one binds
                // as 0.
                stmt.bindLong(2, item.playlistId);
                stmt.bindLong(3, item.timeStamp);
            }
        };
        deletePlaylistAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Category>(roomDatabase) {
            @Override
            public String createQuery() {
                // A null id binds NULL, and `id = NULL` is never true in SQL, so nothing is
                // deleted.
                return "DELETE FROM `LocalPlaylist` WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Category item) {
                if (item.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, item.id);
                }
            }
        };
        deleteCachedVideoAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<LocalPlaylistVideo>(roomDatabase) {
            @Override
            public String createQuery() {
                // Both columns must match, so a video is removed from this one playlist only and
                // stays linked to any other.
                return "DELETE FROM `LocalPlaylist_CachedVideo` WHERE `vid` = ? AND `localplaylist_id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, LocalPlaylistVideo item) {
                if (item.videoId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, item.videoId);
                }
                stmt.bindLong(2, item.playlistId);
            }
        };
        updatePlaylistAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Category>(roomDatabase) {
            @Override
            public String createQuery() {
                // The id fills both the SET value and the WHERE key, so in effect only the title
                // changes. OR ABORT makes a constraint violation throw, which rolls back the
                // transaction opened in updateCategory.
                return "UPDATE OR ABORT `LocalPlaylist` SET `id` = ?,`title` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Category item) {
                if (item.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, item.id);
                }
                if (item.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, item.name);
                }
                // The third slot is the WHERE key; a null id matches no row, so the update changes
                // nothing.
                if (item.id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, item.id);
                }
            }
        };
    }

    /**
     * Returns the row id reported by insertAndReturnId for the new playlist.
     */
    @Override
    public long insertCategory(Category category) {
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached. An exception from the adapter skips that call, so the write is rolled back and
        // the exception still propagates to the caller.
        database.beginTransaction();
        try {
            long id = insertPlaylistAdapter.insertAndReturnId(category);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the row id of the inserted or replacing link row.
     */
    @Override
    public long insertCachedVideo(LocalPlaylistVideo record) {
        database.beginTransaction();
        try {
            long id = insertCachedVideoAdapter.insertAndReturnId(record);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertItemRows(Collection<LocalPlaylistVideo> records) {
        // One transaction covers the whole batch, so a failure on any record rolls back the ones
        // already written. An empty collection commits without writing anything.
        database.beginTransaction();
        try {
            insertCachedVideoAdapter.insert(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * This statement deletes only from LocalPlaylist; link rows in LocalPlaylist_CachedVideo are
     * not touched here.
     */
    @Override
    public void deletePlaylist(Category category) {
        database.beginTransaction();
        try {
            deletePlaylistAdapter.handle(category);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    void deleteCachedVideo(LocalPlaylistVideo item) {
        database.beginTransaction();
        try {
            deleteCachedVideoAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The write happens inside its own transaction; a null id leaves the table unchanged.
     */
    @Override
    public void updateCategory(Category category) {
        database.beginTransaction();
        try {
            updatePlaylistAdapter.handle(category);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Emits the playlist with this id, or fails with EmptyResultSetException when no row matches.
     */
    @Override
    public io.reactivex.Single<Category> getCategory(long playlistId) {
        // Takes a statement with one argument slot from Room's pool; it is bound now, when the
        // method is called, not when the Single is subscribed.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM LocalPlaylist WHERE id = ?", 1);
        statement.bindLong(1, playlistId);
        return Single.fromCallable(new Callable<Category>() {
            @Override
            public Category call() throws Exception {
                // The query runs on whatever thread subscribes, so the caller picks the scheduler.
                Cursor cursor = database.query(statement);
                try {
                    // getColumnIndexOrThrow throws if the column is missing, which surfaces as an
                    // error from the Single.
                    int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("title");
                    Category category = null;
                    // Only the first row is read; any further matches are ignored.
                    if (cursor.moveToFirst()) {
                        category = new Category();

                        if (cursor.isNull(_cursorIndexOfId)) {
                            category.id = null;
                        } else {
                            category.id = cursor.getLong(_cursorIndexOfId);
                        }
                        category.name = cursor.getString(_cursorIndexOfName);
                    }
                    if (category != null) {
                        return category;
                    }
                    // A Single cannot emit null, so an empty result becomes an error whose message
                    // carries the SQL text.
                    throw new android.arch.persistence.room.EmptyResultSetException("Query returned empty result set: " + statement.getSql());
                } finally {
                    // Closing the cursor first and then releasing hands the statement back to
                    // Room's pool only once reading has finished.
                    cursor.close();
                    statement.release();
                }
            }
        });
    }

    @Override
    public Single<List<Category>> getAllCategories() {
        // Rows with id 0 or 1 are left out of this list; the query has no arguments.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM LocalPlaylist WHERE id <> 0 AND id <> 1", 0);
        return Single.fromCallable(new Callable<List<Category>>() {
            @Override
            public List<Category> call() throws Exception {
                Cursor cursor = database.query(statement);
                try {
                    int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("title");
                    // getCount sizes the list up front; an empty table gives an empty list, not an
                    // error.
                    List<Category> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Category _item = new Category();

                        if (cursor.isNull(_cursorIndexOfId)) {
                            _item.id = null;
                        } else {
                            _item.id = cursor.getLong(_cursorIndexOfId);
                        }
                        _item.name = cursor.getString(_cursorIndexOfName);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        });
    }

    @Override
    public Single<List<VideoItem>> getCachedVideos(long playlistId, long fromTimeStamp) {
        // Joins link rows to video details for one playlist. Only videos whose
        // CachedVideo.time_stamp is at least fromTimeStamp are kept, ordered by when they were
        // linked, newest first.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT CachedVideo.* FROM CachedVideo INNER JOIN LocalPlaylist_CachedVideo ON " +
                "CachedVideo.vid = LocalPlaylist_CachedVideo.vid " +
                "WHERE LocalPlaylist_CachedVideo.localplaylist_id = ? AND " +
                "CachedVideo.time_stamp >= ? ORDER BY " +
                "LocalPlaylist_CachedVideo.time_stamp DESC", 2);
        statement.bindLong(1, playlistId);
        // For example, with fromTimeStamp 1000 a video stamped 999 is dropped and one stamped 1000
        // is kept.
        statement.bindLong(2, fromTimeStamp);

        return Single.fromCallable(new Callable<List<VideoItem>>() {
            @Override
            public List<VideoItem> call() throws Exception {
                Cursor cursor = database.query(statement);
                try {
                    // Only CachedVideo columns are selected, so the time_stamp read here is the
                    // video's own, not the link row's; it becomes fetchedAt.
                    int _cursorIndexOfVideoId = cursor.getColumnIndexOrThrow("vid");
                    int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfThumbnail = cursor.getColumnIndexOrThrow("thumbnail_url");
                    int _cursorIndexOfThumbnailLarge = cursor.getColumnIndexOrThrow("large_thumbnail_url");
                    int _cursorIndexOfViewCount = cursor.getColumnIndexOrThrow("viewed_count");
                    int _cursorIndexOfTimeStamp = cursor.getColumnIndexOrThrow("time_stamp");

                    // A linked video with no CachedVideo row drops out of the inner join, so the
                    // list can be shorter than the playlist.
                    List<VideoItem> _result = new ArrayList<>(cursor.getCount());

                    VideoItem _item;
                    while (cursor.moveToNext()) {
                        _item = new VideoItem();
                        _item.videoId = cursor.getString(_cursorIndexOfVideoId);
                        _item.title = cursor.getString(_cursorIndexOfTitle);
                        _item.thumbnailUrl = cursor.getString(_cursorIndexOfThumbnail);
                        _item.largeThumbnailUrl = cursor.getString(_cursorIndexOfThumbnailLarge);
                        _item.viewCount = cursor.getLong(_cursorIndexOfViewCount);
                        _item.fetchedAt = cursor.getLong(_cursorIndexOfTimeStamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        });
    }

    @Override
    public Single<List<String>> getVideoIds(long playlistId) {
        // Reads ids straight from the link table, so ids with no CachedVideo row are still
        // included; newest links come first.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT vid FROM LocalPlaylist_CachedVideo " +
                "WHERE localplaylist_id = ? " +
                "ORDER BY time_stamp DESC", 1);
        statement.bindLong(1, playlistId);

        return Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                Cursor cursor = database.query(statement);
                try {
                    List<String> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String _item;
                        // The query selects a single column, so it is always at index 0.
                        _item = cursor.getString(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        });
    }

    @Override
    public Single<List<LocalPlaylistVideo>> getItemsByCategory(long categoryId) {
        // Returns the raw link rows of one playlist, newest time_stamp first.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM LocalPlaylist_CachedVideo " +
                "WHERE localplaylist_id = ? " +
                "ORDER BY time_stamp DESC", 1);
        statement.bindLong(1, categoryId);

        return Single.fromCallable(new Callable<List<LocalPlaylistVideo>>() {
            @Override
            public List<LocalPlaylistVideo> call() throws Exception {
                Cursor cursor = database.query(statement);
                try {
                    int _cursorIndexOfVideoId = cursor.getColumnIndexOrThrow("vid");
                    int _cursorIndexOfPlaylistId = cursor.getColumnIndexOrThrow("localplaylist_id");
                    int _cursorIndexOfTimeStamp = cursor.getColumnIndexOrThrow("time_stamp");

                    List<LocalPlaylistVideo> _result = new ArrayList<>(cursor.getCount());

                    LocalPlaylistVideo _item;
                    while (cursor.moveToNext()) {
                        _item = new LocalPlaylistVideo();
                        _item.videoId = cursor.getString(_cursorIndexOfVideoId);
                        _item.playlistId = cursor.getLong(_cursorIndexOfPlaylistId);
                        _item.timeStamp = cursor.getLong(_cursorIndexOfTimeStamp);

                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        });
    }

    @Override
    public Single<Category> getCategoryByName(String categoryName) {
        // Looks a playlist up by title instead of id; it fails with EmptyResultSetException when
        // none matches.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM LocalPlaylist WHERE title = ?", 1);

        // A null name binds NULL, and `title = NULL` never matches, so a null name always ends in
        // EmptyResultSetException.
        if (categoryName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, categoryName);
        }

        return Single.fromCallable(new Callable<Category>() {
            @Override
            public Category call() throws Exception {
                Cursor cursor = database.query(statement);
                try {
                    int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("title");
                    Category category = null;
                    // If several playlists share the title, only the first row is used, and the
                    // query fixes no order among them.
                    if (cursor.moveToFirst()) {
                        category = new Category();
                        if (cursor.isNull(_cursorIndexOfId)) {
                            category.id = null;
                        } else {
                            category.id = cursor.getLong(_cursorIndexOfId);
                        }
                        category.name = cursor.getString(_cursorIndexOfName);
                    }
                    if (category != null) {
                        return category;
                    }
                    throw new android.arch.persistence.room.EmptyResultSetException("Query returned empty result set: " + statement.getSql());
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        });
    }

    @Override
    public Single<List<String>> getAllCategoryNames() {
        // Unlike getAllCategories, this includes every row, ids 0 and 1 among them.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT title FROM LocalPlaylist", 0);

        return Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                Cursor cursor = database.query(statement);
                try {
                    List<String> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String _item;
                        _item = cursor.getString(0);
                        _result.add(_item);
                    }

                    return _result;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        });
    }

    @Override
    public Single<List<CategoryCount>> getCategoryCounts() {
        // The LEFT JOINs keep playlists that have no videos. COUNT(vid) skips NULLs, so such a
        // playlist gets cnt 0 and a NULL thumbnail_url. One playlist with three links yields one
        // row with cnt 3. Its thumbnail comes from one of those rows, and SQLite does not fix
        // which.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT LocalPlaylist.*,CachedVideo.thumbnail_url,COUNT(LocalPlaylist_CachedVideo.vid) AS cnt " +
                "FROM LocalPlaylist " +
                "LEFT JOIN LocalPlaylist_CachedVideo  ON LocalPlaylist.id = LocalPlaylist_CachedVideo.localplaylist_id " +
                "LEFT JOIN CachedVideo ON LocalPlaylist_CachedVideo.vid = CachedVideo.vid " +
                "GROUP BY LocalPlaylist.id " +
                "ORDER BY LocalPlaylist.id", 0);
        return Single.fromCallable(new Callable<List<CategoryCount>>() {
            @Override
            public List<CategoryCount> call() throws Exception {
                Cursor cursor = database.query(statement);
                try {
                    int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfThumbnail = cursor.getColumnIndexOrThrow("thumbnail_url");
                    int _cursorIndexOfCount = cursor.getColumnIndexOrThrow("cnt");

                    CategoryCount _item;

                    List<CategoryCount> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Category category = null;
                        // A Category is built unless both id and title are NULL; otherwise
                        // category stays null on the item.
                        if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfName))) {
                            category = new Category();
                            if (cursor.isNull(_cursorIndexOfId)) {
                                category.id = null;
                            } else {
                                category.id = cursor.getLong(_cursorIndexOfId);
                            }
                            category.name = cursor.getString(_cursorIndexOfName);
                        }
                        _item = new CategoryCount();
                        _item.name = cursor.getString(_cursorIndexOfThumbnail);
                        // cnt is read as an int; counts past the int range are not handled.
                        _item.count = cursor.getInt(_cursorIndexOfCount);
                        _item.category = category;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        });
    }

    @Override
    public int updateItems(long playlistId, final List<String> videoIdList) {
        StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM LocalPlaylist_CachedVideo " +
                "WHERE LocalPlaylist_CachedVideo.localplaylist_id = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND LocalPlaylist_CachedVideo.vid IN (");

        // Adds one comma-separated ? per id. For example, three ids give "IN (?,?,?)", bound at
        // slots 2, 3 and 4 after the playlist id in slot 1.
        android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, videoIdList.size());
        _stringBuilder.append(")");

        // The statement is compiled and bound before the transaction opens; only its execution
        // runs inside it.
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = database.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, playlistId);

        _argIndex = 2;
        for (final String _item : videoIdList) {
            // A null id binds NULL, which never satisfies IN, so it removes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }

        database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, 0 when nothing matched.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }
}
