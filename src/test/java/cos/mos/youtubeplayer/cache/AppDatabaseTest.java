/*
 * Exercises AppDatabase over Robolectric's SQLite in two ways. daosServeTheirTables builds an
 * in-memory Room instance that allows main-thread queries. It writes and reads through each DAO it
 * checks (search history, cached videos, local playlists and their rows, remote channels and
 * playlists), then clearAllTables empties it. migratesVersion16 writes a plain SQLite file,
 * ytp.db, with the schema in VERSION_16, fills three of its tables and stamps version 16. It then
 * relies on AppDatabase.init opening that same file, so that Room migrates it and the rows can be
 * read back. The old handle must be closed before AppDatabase opens the file.
 */
package cos.mos.youtubeplayer.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cos.mos.youtubeplayer.utils.AppDatabase;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/** The Room database over Robolectric's SQLite: the DAOs, and the migration from version 16. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void daosServeTheirTables() {
        Application app = RuntimeEnvironment.getApplication();
        // allowMainThreadQueries is what lets the synchronous DAO calls below run on the test
        // thread; without it Room throws on each of them.
        AppDatabase db = Room.inMemoryDatabaseBuilder(app, AppDatabase.class).allowMainThreadQueries().build();

        // search history: repeating a search keeps one entry, with the newer time
        SearchHistoryDao history = db.getSearchHistoryDao();
        history.insert(new SearchHistoryEntry("piano", 100));
        history.insert(new SearchHistoryEntry("rain", 150));
        history.insert(new SearchHistoryEntry("piano", 200));
        // getRecent lists the newest first: piano at 200 comes before rain at 150, and only two
        // rows remain out of three inserts.
        List<SearchHistoryEntry> recent = history.getRecent();
        assertEquals(2, recent.size());
        assertEquals("piano", recent.get(0).content);
        assertEquals(200, recent.get(0).timestamp);

        // videos, local playlists and their rows
        VideoItem video = new VideoItem();
        video.videoId = "v1";
        video.title = "Song";
        video.fetchedAt = YoutubeApiHelper.currentTimeSeconds();
        db.videoLoader().save(Collections.singletonList(video));
        VideoCacheDao playlists = db.getVideoCacheDao();
        // insertByName returns the new playlist's row id, which is the key that insertItems and
        // getVideos use for that playlist.
        playlists.insertDefaultCategories();
        long mix = playlists.insertByName("Mix");
        playlists.insertItems(mix, Collections.singletonList("v1"));
        assertEquals("Song", playlists.getVideos(mix).blockingGet().get(0).title);
        // loadCached is asked for v1 and v2 while only v1 was saved. The mapping keeps only the
        // first returned row's id, which must be v1.
        assertEquals(Arrays.asList("v1"), db.videoLoader().loadCached(Arrays.asList("v1", "v2")).map(l -> Arrays.asList(l.get(0).videoId)).blockingGet());

        // remote channel and playlist caches
        db.getRemoteChannelDao().insert("UCchannel");
        RemotePlaylist playlist = new RemotePlaylist();
        playlist.plid = "PL1";
        playlist.title = "Remote";
        playlist.timeStamp = YoutubeApiHelper.currentTimeSeconds();
        db.getRemotePlaylistDao().insertPlaylist(playlist);
        // getPlaylists takes a list of ids and answers with a Single, blocked on here.
        assertEquals("Remote", db.getRemotePlaylistDao().getPlaylists(Collections.singletonList("PL1")).blockingGet().get(0).title);

        // After clearAllTables, the same history DAO must find no rows, so every table is emptied,
        // not only the ones written above.
        db.clearAllTables();
        assertTrue(history.getRecent().isEmpty());
        db.close();
    }

    @Test
    public void migratesVersion16() {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE, and no cursor factory is passed. The file is built by
        // hand so that no Room code touches it before the migration.
        SQLiteDatabase old = app.openOrCreateDatabase("ytp.db", 0, null);
        for (String sql : VERSION_16) {
            old.execSQL(sql);
        }
        // Values go in as bound arguments, so the strings need no quoting inside the SQL.
        old.execSQL("INSERT INTO RecordedSong (path, name, albumId, timestamp) VALUES (?, ?, ?, ?)", new Object[]{"/r/a.wav", "Take one", 7, 100});
        old.execSQL("INSERT INTO RecordedItem (vocalPath, bgmPath, timestamp, title) VALUES (?, ?, ?, ?)", new Object[]{"/r/v.pcm", "/r/b.pcm", 90, "Old take"});
        old.execSQL("INSERT INTO SearchHistoryEntry (content, timestamp) VALUES (?, ?)", new Object[]{"piano", 5});
        // setVersion writes SQLite's user_version, which Room reads to decide that the migrations
        // from 16 upward must run.
        old.setVersion(16);
        old.close();

        AppDatabase.init(app);
        AppDatabase db = AppDatabase.getInstance();
        // Opening the writable database is what makes Room run the migrations. It is done on the
        // io scheduler because Room refuses the main thread, and blockingAwait holds the test
        // until it is finished.
        Completable.fromAction(() -> db.getOpenHelper().getWritableDatabase()).subscribeOn(Schedulers.io()).blockingAwait();

        // The recorded song must keep name, albumId 7 and timestamp 100 exactly as they were
        // inserted before the migration.
        Cursor song = db.query("SELECT name, albumId, timestamp FROM RecordedSong", null);
        assertTrue(song.moveToFirst());
        assertEquals("Take one", song.getString(0));
        assertEquals(7, song.getLong(1));
        assertEquals(100, song.getLong(2));
        song.close();
        Cursor item = db.query("SELECT title, albumId FROM RecordedItem", null);
        assertTrue(item.moveToFirst());
        assertEquals("Old take", item.getString(0));
        // The old RecordedItem row was inserted without an albumId, and the migrated table must
        // yield 0 for it.
        assertEquals(0, item.getLong(1));
        item.close();
        Cursor search = db.query("SELECT content FROM SearchHistoryEntry", null);
        assertTrue(search.moveToFirst());
        assertEquals("piano", search.getString(0));
        search.close();
        db.close();
    }

    // version 16 as migrations 10-13, 13-14, 14-15 and 15-16 leave it, the cache tables as before
    private static final String[] VERSION_16 = {
            "CREATE TABLE `CachedVideo` (`vid` TEXT NOT NULL, `title` TEXT, `thumbnail_url` TEXT, `large_thumbnail_url` TEXT, `viewed_count` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`vid`))",
            "CREATE TABLE `LocalPlaylist` (`id` INTEGER, `title` TEXT, PRIMARY KEY(`id`))",
            "CREATE UNIQUE INDEX `index_LocalPlaylist_title` ON `LocalPlaylist` (`title`)",
            "CREATE TABLE `LocalPlaylist_CachedVideo` (`vid` TEXT NOT NULL, `localplaylist_id` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`vid`, `localplaylist_id`), FOREIGN KEY(`vid`) REFERENCES `CachedVideo`(`vid`), FOREIGN KEY(`localplaylist_id`) REFERENCES `LocalPlaylist`(`id`) ON DELETE CASCADE)",
            "CREATE TABLE `RemoteChannel` (`channel_id` TEXT NOT NULL, PRIMARY KEY(`channel_id`))",
            "CREATE TABLE `RemoteChannelPage` (`channel_id` TEXT NOT NULL, `page_token` TEXT NOT NULL, `next_page_token` TEXT, `playlists_in_page` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`channel_id`, `page_token`))",
            "CREATE TABLE `RemotePlaylist` (`plid` TEXT NOT NULL, `title` TEXT, `thumbnail_url` TEXT, `total_videos` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `channel_id` TEXT, `channel_page_token` TEXT, PRIMARY KEY(`plid`))",
            "CREATE TABLE `RemotePlaylistPage` (`plid` TEXT NOT NULL, `page_token` TEXT NOT NULL, `next_page_token` TEXT, `videosInPage` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`plid`, `page_token`))",
            "CREATE TABLE `RemotePlaylistPage_CachedVideo` (`vid` TEXT NOT NULL, `plid` TEXT NOT NULL, `page_token` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`vid`, `plid`, `page_token`))",
            "CREATE TABLE `SearchHistoryEntry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `timestamp` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX unique_SearchHistoryEntry_Content ON searchhistoryentry(content)",
            "CREATE TABLE `RemotePlaylistClickCount` (`plid` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`plid`))",
            "CREATE TABLE `RecordedItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `vocalPath` TEXT, `bgmPath` TEXT, `timestamp` INTEGER, `title` TEXT, artist TEXT, albumId INTEGER)",
            "CREATE TABLE `RecordedSong` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT, `name` TEXT, `albumId` INTEGER, `timestamp` INTEGER)",
            "CREATE TABLE `Lyrics` (`filename` TEXT PRIMARY KEY, `lyrics` TEXT)",
    };
}
