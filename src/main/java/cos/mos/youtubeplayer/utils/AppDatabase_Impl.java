/*
 * Implements the SQLite schema behind AppDatabase and hands out its data-access objects.
 * createOpenHelper builds a RoomOpenHelper whose delegate does several jobs: it creates thirteen
 * tables with their indices and a master table holding an identity string, and it can drop those
 * tables. It also runs registered callbacks, turns on foreign keys whenever a connection opens,
 * and checks each table's real shape against the expected one after a migration. clearAllTables
 * empties every table in one transaction, and createInvalidationTracker names the same thirteen
 * tables so observers hear of writes to them. Each DAO getter builds its object on the first call,
 * under a lock on this instance, and returns that same object afterward.
 */
package cos.mos.youtubeplayer.utils;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import cos.mos.youtubeplayer.cache.LocalPlaylistDao;
import cos.mos.youtubeplayer.cache.CachedVideoDaoImpl;
import cos.mos.youtubeplayer.cache.RemoteChannelDao;
import cos.mos.youtubeplayer.cache.RemoteChannelDaoImpl;
import cos.mos.youtubeplayer.cache.RemotePlaylistDao;
import cos.mos.youtubeplayer.cache.RemotePlaylistDaoImpl;
import cos.mos.youtubeplayer.cache.SearchHistoryDao;
import cos.mos.youtubeplayer.cache.SearchHistoryDaoImpl;
import cos.mos.youtubeplayer.cache.SearchHistoryDaoImpl2;
import cos.mos.youtubeplayer.cache.VideoCacheDao;
import cos.mos.youtubeplayer.cache.VideoLoader;
import cos.mos.youtubeplayer.cache.PlaylistItemDao;
import cos.mos.youtubeplayer.record.model.RecordedSongDao;
import cos.mos.youtubeplayer.record.model.RecordedSongDaoImpl;
import cos.mos.youtubeplayer.record.model.LyricsDao;
import cos.mos.youtubeplayer.record.model.LyricsDaoImpl;
import cos.mos.youtubeplayer.record.model.RecordedItemDao;
import cos.mos.youtubeplayer.record.model.RecordedItemDaoImpl;

/**
 * Supplies the schema and DAO instances for AppDatabase; every DAO below is built with this
 * instance, so all of them share its open helper and transactions.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Lazily built DAO instances, one per getter. They are volatile so that a thread which sees a
   * non-null value on the unlocked fast path also sees a fully built object.
   */
  private volatile RemotePlaylistDao remotePlaylistDao;

  /**
   * Declared as VideoLoader but filled by videoLoader() with a CachedVideoDaoImpl.
   */
  private volatile VideoLoader videoLoader;

  private volatile RemoteChannelDao remoteChannelDao;

  /**
   * Declared as VideoCacheDao but filled by getVideoCacheDao() with a LocalPlaylistDao.
   */
  private volatile VideoCacheDao videoCacheDao;

  private volatile SearchHistoryDao searchHistoryDao;

  private volatile RecordedItemDao recordedItemDao;

  private volatile RecordedSongDao recordedSongDao;

  private volatile LyricsDao lyricsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate gets 17 as its schema version. The identity string passed as the last
    // constructor argument must equal the one written into room_master_table in createAllTables.
    // On open, the helper compares the stored value with this argument and fails if they differ.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // vid is the only primary key column, so each video id appears at most once. viewed_count
        // and time_stamp are NOT NULL, which means callers must always supply numbers for them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CachedVideo` (`vid` TEXT NOT NULL, `title` TEXT, `thumbnail_url` TEXT, `large_thumbnail_url` TEXT, `viewed_count` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`vid`))");
        // id is INTEGER PRIMARY KEY without NOT NULL, so SQLite fills in a rowid when a row is
        // inserted with a null id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalPlaylist` (`id` INTEGER, `title` TEXT, PRIMARY KEY(`id`))");
        // The title index is unique, so inserting a second playlist with the same title fails with
        // a constraint error. In SQLite, several rows may still have a NULL title.
        _db.execSQL("CREATE UNIQUE INDEX `index_LocalPlaylist_title` ON `LocalPlaylist` (`title`)");
        // Join table between local playlists and videos. Deleting a LocalPlaylist also deletes its
        // rows here through ON DELETE CASCADE. Deleting a CachedVideo that is still referenced
        // here is refused, because that key has NO ACTION. Both only apply once foreign keys are
        // switched on in onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalPlaylist_CachedVideo` (`vid` TEXT NOT NULL, `localplaylist_id` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`vid`, `localplaylist_id`), FOREIGN KEY(`vid`) REFERENCES `CachedVideo`(`vid`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`localplaylist_id`) REFERENCES `LocalPlaylist`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes each foreign key column on its own, because the composite primary key (vid,
        // localplaylist_id) only helps lookups that start with vid.
        _db.execSQL("CREATE  INDEX `index_LocalPlaylist_CachedVideo_localplaylist_id` ON `LocalPlaylist_CachedVideo` (`localplaylist_id`)");
        _db.execSQL("CREATE  INDEX `index_LocalPlaylist_CachedVideo_vid` ON `LocalPlaylist_CachedVideo` (`vid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RemoteChannel` (`channel_id` TEXT NOT NULL, PRIMARY KEY(`channel_id`))");
        // A channel's playlists are cached page by page, with each page keyed by channel id plus
        // page token. next_page_token may be NULL. Every channel_id here must already exist in
        // RemoteChannel when foreign keys are on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RemoteChannelPage` (`channel_id` TEXT NOT NULL, `page_token` TEXT NOT NULL, `next_page_token` TEXT, `playlists_in_page` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`channel_id`, `page_token`), FOREIGN KEY(`channel_id`) REFERENCES `RemoteChannel`(`channel_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE  INDEX `index_RemoteChannelPage_channel_id` ON `RemoteChannelPage` (`channel_id`)");
        // channel_id and channel_page_token together point at one RemoteChannelPage row. Both
        // columns may be NULL. Under SQLite's rules, a child key with any NULL column is not
        // checked, so a playlist need not belong to a cached channel page.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RemotePlaylist` (`plid` TEXT NOT NULL, `title` TEXT, `thumbnail_url` TEXT, `total_videos` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `channel_id` TEXT, `channel_page_token` TEXT, PRIMARY KEY(`plid`), FOREIGN KEY(`channel_id`, `channel_page_token`) REFERENCES `RemoteChannelPage`(`channel_id`, `page_token`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE  INDEX `index_RemotePlaylist_channel_id_channel_page_token` ON `RemotePlaylist` (`channel_id`, `channel_page_token`)");
        // A playlist's videos are paged the same way as channel pages, keyed by (plid,
        // page_token). The count column here is named videosInPage in camel case, unlike the other
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RemotePlaylistPage` (`plid` TEXT NOT NULL, `page_token` TEXT NOT NULL, `next_page_token` TEXT, `videosInPage` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`plid`, `page_token`), FOREIGN KEY(`plid`) REFERENCES `RemotePlaylist`(`plid`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Because position is part of the primary key, one video may appear several times in the
        // same page at different positions. Deleting the parent RemotePlaylistPage removes these
        // rows by cascade, while a CachedVideo still referenced here cannot be deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RemotePlaylistPage_CachedVideo` (`vid` TEXT NOT NULL, `plid` TEXT NOT NULL, `page_token` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`vid`, `plid`, `page_token`, `position`), FOREIGN KEY(`vid`) REFERENCES `CachedVideo`(`vid`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`plid`, `page_token`) REFERENCES `RemotePlaylistPage`(`plid`, `page_token`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_RemotePlaylistPage_CachedVideo_vid` ON `RemotePlaylistPage_CachedVideo` (`vid`)");
        _db.execSQL("CREATE  INDEX `index_RemotePlaylistPage_CachedVideo_plid_page_token` ON `RemotePlaylistPage_CachedVideo` (`plid`, `page_token`)");
        // AUTOINCREMENT means SQLite never reuses an id, even after rows are deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistoryEntry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `timestamp` INTEGER NOT NULL)");
        // Unique on content, so the same search text can only be stored once. A second insert of
        // the same text hits this index and fails, unless the insert uses a conflict strategy such
        // as replace.
        _db.execSQL("CREATE UNIQUE INDEX `index_SearchHistoryEntry_content` ON `SearchHistoryEntry` (`content`)");
        // One counter row per remote playlist. Its plid must exist in RemotePlaylist once foreign
        // keys are enabled.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RemotePlaylistClickCount` (`plid` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`plid`), FOREIGN KEY(`plid`) REFERENCES `RemotePlaylist`(`plid`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // The recording tables have no foreign keys, so albumId is not checked against any table
        // here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordedItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vocalPath` TEXT, `bgmPath` TEXT, `timestamp` INTEGER NOT NULL, `title` TEXT, `artist` TEXT, `albumId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordedSong` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `albumId` INTEGER NOT NULL, `name` TEXT, `timestamp` INTEGER NOT NULL)");
        // Lyrics are keyed by filename, so each filename holds at most one lyrics text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Lyrics` (`filename` TEXT NOT NULL, `lyrics` TEXT, PRIMARY KEY(`filename`))");
        // The master table holds a single identity row that the open helper reads to detect a
        // schema mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE makes this step repeatable: running it again overwrites the row with
        // the same id rather than failing. The quoted string must stay identical to the one passed
        // to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"722ad2d98973ebe4d658e8028ec79708\")");
      }

      // Used by the open helper when it rebuilds the database without a migration; it removes
      // every app table. The indices go with their tables, and room_master_table is left in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CachedVideo`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalPlaylist`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalPlaylist_CachedVideo`");
        _db.execSQL("DROP TABLE IF EXISTS `RemoteChannel`");
        _db.execSQL("DROP TABLE IF EXISTS `RemoteChannelPage`");
        _db.execSQL("DROP TABLE IF EXISTS `RemotePlaylist`");
        _db.execSQL("DROP TABLE IF EXISTS `RemotePlaylistPage`");
        _db.execSQL("DROP TABLE IF EXISTS `RemotePlaylistPage_CachedVideo`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchHistoryEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `RemotePlaylistClickCount`");
        _db.execSQL("DROP TABLE IF EXISTS `RecordedItem`");
        _db.execSQL("DROP TABLE IF EXISTS `RecordedSong`");
        _db.execSQL("DROP TABLE IF EXISTS `Lyrics`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered with the builder, so it is
        // checked before looping.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          // The size is read once, so the loop visits exactly the callbacks present when it
          // starts.
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in the base class before anything else runs, so later
        // base-class calls use this connection.
        AppDatabase_Impl.this.mDatabase = _db;
        // SQLite leaves foreign key checks off on each new connection, so they are enabled here on
        // every open. Without this line, none of the REFERENCES clauses or ON DELETE CASCADE rules
        // above would take effect.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // The tracker is set up after foreign keys are on and before user callbacks, so observers
        // are ready by the time a callback writes.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations have been applied. For each table it builds the expected TableInfo,
      // reads the real one from the database, and throws on the first table whose columns, foreign
      // keys or indices differ. The tables are checked in the same order they are created.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The number passed to each HashMap or HashSet is only its initial capacity; here it
        // matches the count of entries added.
        final HashMap<String, TableInfo.Column> _columnsCachedVideo = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, type, notNull and position in the primary key. A position of
        // 0 means the column is not part of the key. Here vid is NOT NULL and the first and only
        // key column, so the values are true and 1.
        _columnsCachedVideo.put("vid", new TableInfo.Column("vid", "TEXT", true, 1));
        _columnsCachedVideo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsCachedVideo.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
        _columnsCachedVideo.put("large_thumbnail_url", new TableInfo.Column("large_thumbnail_url", "TEXT", false, 0));
        _columnsCachedVideo.put("viewed_count", new TableInfo.Column("viewed_count", "INTEGER", true, 0));
        _columnsCachedVideo.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCachedVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCachedVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCachedVideo = new TableInfo("CachedVideo", _columnsCachedVideo, _foreignKeysCachedVideo, _indicesCachedVideo);
        final TableInfo _existingCachedVideo = TableInfo.read(_db, "CachedVideo");
        // Any mismatch throws IllegalStateException, with both the expected and found descriptions
        // in the message, so a faulty migration stops the open instead of running on a different
        // schema.
        if (! _infoCachedVideo.equals(_existingCachedVideo)) {
          throw new IllegalStateException("Migration didn't properly handle CachedVideo(cos.mos.youtubeplayer.models.CachedVideo).\n"
                  + " Expected:\n" + _infoCachedVideo + "\n"
                  + " Found:\n" + _existingCachedVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalPlaylist = new HashMap<String, TableInfo.Column>(2);
        // notNull is false because the CREATE statement declares id as INTEGER PRIMARY KEY without
        // NOT NULL. Adding NOT NULL to one side without the other would make this check fail.
        _columnsLocalPlaylist.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsLocalPlaylist.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalPlaylist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalPlaylist = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag and column list. true matches CREATE UNIQUE INDEX
        // on title.
        _indicesLocalPlaylist.add(new TableInfo.Index("index_LocalPlaylist_title", true, Arrays.asList("title")));
        final TableInfo _infoLocalPlaylist = new TableInfo("LocalPlaylist", _columnsLocalPlaylist, _foreignKeysLocalPlaylist, _indicesLocalPlaylist);
        final TableInfo _existingLocalPlaylist = TableInfo.read(_db, "LocalPlaylist");
        if (! _infoLocalPlaylist.equals(_existingLocalPlaylist)) {
          throw new IllegalStateException("Migration didn't properly handle LocalPlaylist(cos.mos.youtubeplayer.models.LocalPlaylist).\n"
                  + " Expected:\n" + _infoLocalPlaylist + "\n"
                  + " Found:\n" + _existingLocalPlaylist);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalPlaylistCachedVideo = new HashMap<String, TableInfo.Column>(3);
        _columnsLocalPlaylistCachedVideo.put("vid", new TableInfo.Column("vid", "TEXT", true, 1));
        // localplaylist_id is the second column of PRIMARY KEY(vid, localplaylist_id), so its
        // position is 2.
        _columnsLocalPlaylistCachedVideo.put("localplaylist_id", new TableInfo.Column("localplaylist_id", "INTEGER", true, 2));
        _columnsLocalPlaylistCachedVideo.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalPlaylistCachedVideo = new HashSet<TableInfo.ForeignKey>(2);
        // ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns. Deleting from CachedVideo uses NO ACTION.
        _foreignKeysLocalPlaylistCachedVideo.add(new TableInfo.ForeignKey("CachedVideo", "NO ACTION", "NO ACTION", Arrays.asList("vid"), Arrays.asList("vid")));
        // The on-delete action comes second, so CASCADE here matches ON DELETE CASCADE in the
        // CREATE statement. localplaylist_id refers to LocalPlaylist.id.
        _foreignKeysLocalPlaylistCachedVideo.add(new TableInfo.ForeignKey("LocalPlaylist", "CASCADE", "NO ACTION", Arrays.asList("localplaylist_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLocalPlaylistCachedVideo = new HashSet<TableInfo.Index>(2);
        _indicesLocalPlaylistCachedVideo.add(new TableInfo.Index("index_LocalPlaylist_CachedVideo_localplaylist_id", false, Arrays.asList("localplaylist_id")));
        _indicesLocalPlaylistCachedVideo.add(new TableInfo.Index("index_LocalPlaylist_CachedVideo_vid", false, Arrays.asList("vid")));
        final TableInfo _infoLocalPlaylistCachedVideo = new TableInfo("LocalPlaylist_CachedVideo", _columnsLocalPlaylistCachedVideo, _foreignKeysLocalPlaylistCachedVideo, _indicesLocalPlaylistCachedVideo);
        final TableInfo _existingLocalPlaylistCachedVideo = TableInfo.read(_db, "LocalPlaylist_CachedVideo");
        if (! _infoLocalPlaylistCachedVideo.equals(_existingLocalPlaylistCachedVideo)) {
          throw new IllegalStateException("Migration didn't properly handle LocalPlaylist_CachedVideo(cos.mos.youtubeplayer.models.LocalPlaylist_CachedVideo).\n"
                  + " Expected:\n" + _infoLocalPlaylistCachedVideo + "\n"
                  + " Found:\n" + _existingLocalPlaylistCachedVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsRemoteChannel = new HashMap<String, TableInfo.Column>(1);
        _columnsRemoteChannel.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemoteChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemoteChannel = new TableInfo("RemoteChannel", _columnsRemoteChannel, _foreignKeysRemoteChannel, _indicesRemoteChannel);
        final TableInfo _existingRemoteChannel = TableInfo.read(_db, "RemoteChannel");
        if (! _infoRemoteChannel.equals(_existingRemoteChannel)) {
          throw new IllegalStateException("Migration didn't properly handle RemoteChannel(cos.mos.youtubeplayer.models.RemoteChannel).\n"
                  + " Expected:\n" + _infoRemoteChannel + "\n"
                  + " Found:\n" + _existingRemoteChannel);
        }
        final HashMap<String, TableInfo.Column> _columnsRemoteChannelPage = new HashMap<String, TableInfo.Column>(5);
        _columnsRemoteChannelPage.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 1));
        // page_token is the second key column after channel_id, matching PRIMARY KEY(channel_id,
        // page_token).
        _columnsRemoteChannelPage.put("page_token", new TableInfo.Column("page_token", "TEXT", true, 2));
        _columnsRemoteChannelPage.put("next_page_token", new TableInfo.Column("next_page_token", "TEXT", false, 0));
        _columnsRemoteChannelPage.put("playlists_in_page", new TableInfo.Column("playlists_in_page", "INTEGER", true, 0));
        _columnsRemoteChannelPage.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteChannelPage = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRemoteChannelPage.add(new TableInfo.ForeignKey("RemoteChannel", "NO ACTION", "NO ACTION", Arrays.asList("channel_id"), Arrays.asList("channel_id")));
        final HashSet<TableInfo.Index> _indicesRemoteChannelPage = new HashSet<TableInfo.Index>(1);
        _indicesRemoteChannelPage.add(new TableInfo.Index("index_RemoteChannelPage_channel_id", false, Arrays.asList("channel_id")));
        final TableInfo _infoRemoteChannelPage = new TableInfo("RemoteChannelPage", _columnsRemoteChannelPage, _foreignKeysRemoteChannelPage, _indicesRemoteChannelPage);
        final TableInfo _existingRemoteChannelPage = TableInfo.read(_db, "RemoteChannelPage");
        if (! _infoRemoteChannelPage.equals(_existingRemoteChannelPage)) {
          throw new IllegalStateException("Migration didn't properly handle RemoteChannelPage(cos.mos.youtubeplayer.models.RemoteChannelPage).\n"
                  + " Expected:\n" + _infoRemoteChannelPage + "\n"
                  + " Found:\n" + _existingRemoteChannelPage);
        }
        final HashMap<String, TableInfo.Column> _columnsRemotePlaylist = new HashMap<String, TableInfo.Column>(7);
        _columnsRemotePlaylist.put("plid", new TableInfo.Column("plid", "TEXT", true, 1));
        _columnsRemotePlaylist.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsRemotePlaylist.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
        _columnsRemotePlaylist.put("total_videos", new TableInfo.Column("total_videos", "INTEGER", true, 0));
        _columnsRemotePlaylist.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
        // Both channel columns are expected to be nullable, matching TEXT without NOT NULL in the
        // CREATE statement.
        _columnsRemotePlaylist.put("channel_id", new TableInfo.Column("channel_id", "TEXT", false, 0));
        _columnsRemotePlaylist.put("channel_page_token", new TableInfo.Column("channel_page_token", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemotePlaylist = new HashSet<TableInfo.ForeignKey>(1);
        // A composite key: the local columns (channel_id, channel_page_token) pair up in order
        // with (channel_id, page_token) in RemoteChannelPage.
        _foreignKeysRemotePlaylist.add(new TableInfo.ForeignKey("RemoteChannelPage", "NO ACTION", "NO ACTION", Arrays.asList("channel_id", "channel_page_token"), Arrays.asList("channel_id", "page_token")));
        final HashSet<TableInfo.Index> _indicesRemotePlaylist = new HashSet<TableInfo.Index>(1);
        // Non-unique index over the same two columns as the foreign key, in the same order.
        _indicesRemotePlaylist.add(new TableInfo.Index("index_RemotePlaylist_channel_id_channel_page_token", false, Arrays.asList("channel_id", "channel_page_token")));
        final TableInfo _infoRemotePlaylist = new TableInfo("RemotePlaylist", _columnsRemotePlaylist, _foreignKeysRemotePlaylist, _indicesRemotePlaylist);
        final TableInfo _existingRemotePlaylist = TableInfo.read(_db, "RemotePlaylist");
        if (! _infoRemotePlaylist.equals(_existingRemotePlaylist)) {
          throw new IllegalStateException("Migration didn't properly handle RemotePlaylist(cos.mos.youtubeplayer.models.RemotePlaylist).\n"
                  + " Expected:\n" + _infoRemotePlaylist + "\n"
                  + " Found:\n" + _existingRemotePlaylist);
        }
        final HashMap<String, TableInfo.Column> _columnsRemotePlaylistPage = new HashMap<String, TableInfo.Column>(5);
        _columnsRemotePlaylistPage.put("plid", new TableInfo.Column("plid", "TEXT", true, 1));
        _columnsRemotePlaylistPage.put("page_token", new TableInfo.Column("page_token", "TEXT", true, 2));
        _columnsRemotePlaylistPage.put("next_page_token", new TableInfo.Column("next_page_token", "TEXT", false, 0));
        // The expected name must match the SQL column videosInPage exactly, including its case.
        _columnsRemotePlaylistPage.put("videosInPage", new TableInfo.Column("videosInPage", "INTEGER", true, 0));
        _columnsRemotePlaylistPage.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemotePlaylistPage = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRemotePlaylistPage.add(new TableInfo.ForeignKey("RemotePlaylist", "NO ACTION", "NO ACTION", Arrays.asList("plid"), Arrays.asList("plid")));
        // No index is expected here, which matches the absence of any CREATE INDEX for
        // RemotePlaylistPage.
        final HashSet<TableInfo.Index> _indicesRemotePlaylistPage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemotePlaylistPage = new TableInfo("RemotePlaylistPage", _columnsRemotePlaylistPage, _foreignKeysRemotePlaylistPage, _indicesRemotePlaylistPage);
        final TableInfo _existingRemotePlaylistPage = TableInfo.read(_db, "RemotePlaylistPage");
        if (! _infoRemotePlaylistPage.equals(_existingRemotePlaylistPage)) {
          throw new IllegalStateException("Migration didn't properly handle RemotePlaylistPage(cos.mos.youtubeplayer.models.RemotePlaylistPage).\n"
                  + " Expected:\n" + _infoRemotePlaylistPage + "\n"
                  + " Found:\n" + _existingRemotePlaylistPage);
        }
        final HashMap<String, TableInfo.Column> _columnsRemotePlaylistPageCachedVideo = new HashMap<String, TableInfo.Column>(4);
        // All four columns form the primary key. Their positions 1 to 4 follow PRIMARY KEY(vid,
        // plid, page_token, position) in order.
        _columnsRemotePlaylistPageCachedVideo.put("vid", new TableInfo.Column("vid", "TEXT", true, 1));
        _columnsRemotePlaylistPageCachedVideo.put("plid", new TableInfo.Column("plid", "TEXT", true, 2));
        _columnsRemotePlaylistPageCachedVideo.put("page_token", new TableInfo.Column("page_token", "TEXT", true, 3));
        _columnsRemotePlaylistPageCachedVideo.put("position", new TableInfo.Column("position", "INTEGER", true, 4));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemotePlaylistPageCachedVideo = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysRemotePlaylistPageCachedVideo.add(new TableInfo.ForeignKey("CachedVideo", "NO ACTION", "NO ACTION", Arrays.asList("vid"), Arrays.asList("vid")));
        // Cascades from RemotePlaylistPage through the pair (plid, page_token), as in the CREATE
        // statement.
        _foreignKeysRemotePlaylistPageCachedVideo.add(new TableInfo.ForeignKey("RemotePlaylistPage", "CASCADE", "NO ACTION", Arrays.asList("plid", "page_token"), Arrays.asList("plid", "page_token")));
        final HashSet<TableInfo.Index> _indicesRemotePlaylistPageCachedVideo = new HashSet<TableInfo.Index>(2);
        _indicesRemotePlaylistPageCachedVideo.add(new TableInfo.Index("index_RemotePlaylistPage_CachedVideo_vid", false, Arrays.asList("vid")));
        _indicesRemotePlaylistPageCachedVideo.add(new TableInfo.Index("index_RemotePlaylistPage_CachedVideo_plid_page_token", false, Arrays.asList("plid", "page_token")));
        final TableInfo _infoRemotePlaylistPageCachedVideo = new TableInfo("RemotePlaylistPage_CachedVideo", _columnsRemotePlaylistPageCachedVideo, _foreignKeysRemotePlaylistPageCachedVideo, _indicesRemotePlaylistPageCachedVideo);
        final TableInfo _existingRemotePlaylistPageCachedVideo = TableInfo.read(_db, "RemotePlaylistPage_CachedVideo");
        if (! _infoRemotePlaylistPageCachedVideo.equals(_existingRemotePlaylistPageCachedVideo)) {
          throw new IllegalStateException("Migration didn't properly handle RemotePlaylistPage_CachedVideo(cos.mos.youtubeplayer.models.RemotePlaylistPage_CachedVideo).\n"
                  + " Expected:\n" + _infoRemotePlaylistPageCachedVideo + "\n"
                  + " Found:\n" + _existingRemotePlaylistPageCachedVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchHistoryEntry = new HashMap<String, TableInfo.Column>(3);
        // Unlike LocalPlaylist.id, this id is declared NOT NULL, so notNull is true.
        _columnsSearchHistoryEntry.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSearchHistoryEntry.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsSearchHistoryEntry.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistoryEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistoryEntry = new HashSet<TableInfo.Index>(1);
        // Unique index on content, matching CREATE UNIQUE INDEX on SearchHistoryEntry.
        _indicesSearchHistoryEntry.add(new TableInfo.Index("index_SearchHistoryEntry_content", true, Arrays.asList("content")));
        final TableInfo _infoSearchHistoryEntry = new TableInfo("SearchHistoryEntry", _columnsSearchHistoryEntry, _foreignKeysSearchHistoryEntry, _indicesSearchHistoryEntry);
        final TableInfo _existingSearchHistoryEntry = TableInfo.read(_db, "SearchHistoryEntry");
        if (! _infoSearchHistoryEntry.equals(_existingSearchHistoryEntry)) {
          throw new IllegalStateException("Migration didn't properly handle SearchHistoryEntry(cos.mos.youtubeplayer.models.SearchHistoryEntry).\n"
                  + " Expected:\n" + _infoSearchHistoryEntry + "\n"
                  + " Found:\n" + _existingSearchHistoryEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsRemotePlaylistClickCount = new HashMap<String, TableInfo.Column>(2);
        _columnsRemotePlaylistClickCount.put("plid", new TableInfo.Column("plid", "TEXT", true, 1));
        _columnsRemotePlaylistClickCount.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemotePlaylistClickCount = new HashSet<TableInfo.ForeignKey>(1);
        // plid must refer to an existing RemotePlaylist row, with NO ACTION on both delete and
        // update.
        _foreignKeysRemotePlaylistClickCount.add(new TableInfo.ForeignKey("RemotePlaylist", "NO ACTION", "NO ACTION", Arrays.asList("plid"), Arrays.asList("plid")));
        final HashSet<TableInfo.Index> _indicesRemotePlaylistClickCount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemotePlaylistClickCount = new TableInfo("RemotePlaylistClickCount", _columnsRemotePlaylistClickCount, _foreignKeysRemotePlaylistClickCount, _indicesRemotePlaylistClickCount);
        final TableInfo _existingRemotePlaylistClickCount = TableInfo.read(_db, "RemotePlaylistClickCount");
        if (! _infoRemotePlaylistClickCount.equals(_existingRemotePlaylistClickCount)) {
          throw new IllegalStateException("Migration didn't properly handle RemotePlaylistClickCount(cos.mos.youtubeplayer.models.RemotePlaylistClickCount).\n"
                  + " Expected:\n" + _infoRemotePlaylistClickCount + "\n"
                  + " Found:\n" + _existingRemotePlaylistClickCount);
        }
        final HashMap<String, TableInfo.Column> _columnsRecordedItem = new HashMap<String, TableInfo.Column>(7);
        // RecordedItem has AUTOINCREMENT NOT NULL on id, so notNull is true and id is the first
        // key column.
        _columnsRecordedItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecordedItem.put("vocalPath", new TableInfo.Column("vocalPath", "TEXT", false, 0));
        _columnsRecordedItem.put("bgmPath", new TableInfo.Column("bgmPath", "TEXT", false, 0));
        _columnsRecordedItem.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsRecordedItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsRecordedItem.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
        _columnsRecordedItem.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordedItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordedItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordedItem = new TableInfo("RecordedItem", _columnsRecordedItem, _foreignKeysRecordedItem, _indicesRecordedItem);
        final TableInfo _existingRecordedItem = TableInfo.read(_db, "RecordedItem");
        if (! _infoRecordedItem.equals(_existingRecordedItem)) {
          throw new IllegalStateException("Migration didn't properly handle RecordedItem(cos.mos.youtubeplayer.record.models.RecordedItem).\n"
                  + " Expected:\n" + _infoRecordedItem + "\n"
                  + " Found:\n" + _existingRecordedItem);
        }
        final HashMap<String, TableInfo.Column> _columnsRecordedSong = new HashMap<String, TableInfo.Column>(5);
        _columnsRecordedSong.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecordedSong.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        // albumId is INTEGER NOT NULL, so notNull is true even though it is not a key.
        _columnsRecordedSong.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0));
        _columnsRecordedSong.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsRecordedSong.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordedSong = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordedSong = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordedSong = new TableInfo("RecordedSong", _columnsRecordedSong, _foreignKeysRecordedSong, _indicesRecordedSong);
        final TableInfo _existingRecordedSong = TableInfo.read(_db, "RecordedSong");
        if (! _infoRecordedSong.equals(_existingRecordedSong)) {
          throw new IllegalStateException("Migration didn't properly handle RecordedSong(cos.mos.youtubeplayer.record.models.RecordedSong).\n"
                  + " Expected:\n" + _infoRecordedSong + "\n"
                  + " Found:\n" + _existingRecordedSong);
        }
        final HashMap<String, TableInfo.Column> _columnsLyrics = new HashMap<String, TableInfo.Column>(2);
        // filename is the only key column and is declared NOT NULL.
        _columnsLyrics.put("filename", new TableInfo.Column("filename", "TEXT", true, 1));
        _columnsLyrics.put("lyrics", new TableInfo.Column("lyrics", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyrics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLyrics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLyrics = new TableInfo("Lyrics", _columnsLyrics, _foreignKeysLyrics, _indicesLyrics);
        final TableInfo _existingLyrics = TableInfo.read(_db, "Lyrics");
        if (! _infoLyrics.equals(_existingLyrics)) {
          throw new IllegalStateException("Migration didn't properly handle Lyrics(cos.mos.youtubeplayer.record.models.Lyrics).\n"
                  + " Expected:\n" + _infoLyrics + "\n"
                  + " Found:\n" + _existingLyrics);
        }
      }
    }, "722ad2d98973ebe4d658e8028ec79708");
    // The platform helper gets the app context, the database file name and the RoomOpenHelper as
    // its callback, so creating, upgrading and opening the file all pass through the delegate
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory comes from the database configuration, so the kind of helper returned depends on
    // what the builder supplied.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
    // block until they finish.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through the base class rather than directly on _db, so the base
      // class can manage the transaction and any invalidation handling tied to it.
      super.beginTransaction();
      // Defers foreign key checks until commit. Without it, deleting CachedVideo while
      // LocalPlaylist_CachedVideo rows still point at it would fail at once. At commit, every
      // table is empty, so no reference is left to break.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // The deletes run in the same order the tables were created, with parents before children;
      // this only works because the checks above are deferred.
      _db.execSQL("DELETE FROM `CachedVideo`");
      _db.execSQL("DELETE FROM `LocalPlaylist`");
      _db.execSQL("DELETE FROM `LocalPlaylist_CachedVideo`");
      _db.execSQL("DELETE FROM `RemoteChannel`");
      _db.execSQL("DELETE FROM `RemoteChannelPage`");
      _db.execSQL("DELETE FROM `RemotePlaylist`");
      _db.execSQL("DELETE FROM `RemotePlaylistPage`");
      _db.execSQL("DELETE FROM `RemotePlaylistPage_CachedVideo`");
      _db.execSQL("DELETE FROM `SearchHistoryEntry`");
      _db.execSQL("DELETE FROM `RemotePlaylistClickCount`");
      _db.execSQL("DELETE FROM `RecordedItem`");
      _db.execSQL("DELETE FROM `RecordedSong`");
      _db.execSQL("DELETE FROM `Lyrics`");
      // If any delete throws, this is skipped, and endTransaction below rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs even on failure, so the transaction is always closed before the cleanup steps.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file. The returned cursor
      // is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        // Rebuilds the file to release the space left by the deleted rows.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The table names must match the CREATE statements exactly. A table missing from this list
    // would not notify observers of changes to it.
    return new InvalidationTracker(this, "CachedVideo","LocalPlaylist","LocalPlaylist_CachedVideo","RemoteChannel","RemoteChannelPage","RemotePlaylist","RemotePlaylistPage","RemotePlaylistPage_CachedVideo","SearchHistoryEntry","RemotePlaylistClickCount","RecordedItem","RecordedSong","Lyrics");
  }

  @Override
  public RemotePlaylistDao getRemotePlaylistDao() {
    // Fast path without a lock. Once the field is set, callers read it straight from the volatile
    // field.
    if (remotePlaylistDao != null) {
      return remotePlaylistDao;
    } else {
      // Locks on this database instance. The same lock is shared by all eight getters, so two
      // threads building different DAOs at once wait on each other.
      synchronized(this) {
        // Checked again under the lock, because another thread may have built the DAO between the
        // first check and taking the lock; without this, two instances could be created.
        if(remotePlaylistDao == null) {
          remotePlaylistDao = new RemotePlaylistDaoImpl(this);
        }
        // Returns from inside the lock, so the caller gets the instance stored by whichever thread
        // won.
        return remotePlaylistDao;
      }
    }
  }

  @Override
  public VideoLoader videoLoader() {
    if (videoLoader != null) {
      return videoLoader;
    } else {
      synchronized(this) {
        if(videoLoader == null) {
          // The instance returned through the VideoLoader type is a CachedVideoDaoImpl.
          videoLoader = new CachedVideoDaoImpl(this);
        }
        return videoLoader;
      }
    }
  }

  @Override
  public RemoteChannelDao getRemoteChannelDao() {
    if (remoteChannelDao != null) {
      return remoteChannelDao;
    } else {
      synchronized(this) {
        if(remoteChannelDao == null) {
          // Built with this database, like every DAO here, so it uses the same open helper and
          // transactions.
          remoteChannelDao = new RemoteChannelDaoImpl(this);
        }
        return remoteChannelDao;
      }
    }
  }

  @Override
  public VideoCacheDao getVideoCacheDao() {
    if (videoCacheDao != null) {
      return videoCacheDao;
    } else {
      synchronized(this) {
        if(videoCacheDao == null) {
          // getVideoCacheDao hands out a LocalPlaylistDao, built on this database, through the
          // VideoCacheDao type.
          videoCacheDao = new LocalPlaylistDao(this);
        }
        return videoCacheDao;
      }
    }
  }

  @Override
  public SearchHistoryDao getSearchHistoryDao() {
    if (searchHistoryDao != null) {
      return searchHistoryDao;
    } else {
      synchronized(this) {
        if(searchHistoryDao == null) {
          // Created once and reused, so callers on any thread share a single search-history DAO.
          searchHistoryDao = new SearchHistoryDaoImpl(this);
        }
        return searchHistoryDao;
      }
    }
  }

  @Override
  public RecordedItemDao getRecordedItemDao() {
    if (recordedItemDao != null) {
      return recordedItemDao;
    } else {
      synchronized(this) {
        if(recordedItemDao == null) {
          // Same double-checked pattern as the other getters; the instance lives as long as this
          // database object.
          recordedItemDao = new RecordedItemDaoImpl(this);
        }
        return recordedItemDao;
      }
    }
  }

  @Override
  public RecordedSongDao getRecordedSongDao() {
    if (recordedSongDao != null) {
      return recordedSongDao;
    } else {
      synchronized(this) {
        if(recordedSongDao == null) {
          // The recorded-song DAO is created only when first requested, so a database that never
          // touches recordings never builds it.
          recordedSongDao = new RecordedSongDaoImpl(this);
        }
        return recordedSongDao;
      }
    }
  }

  @Override
  public LyricsDao lyricDao() {
    if (lyricsDao != null) {
      return lyricsDao;
    } else {
      synchronized(this) {
        if(lyricsDao == null) {
          // The lyrics getter follows the same lazy, locked creation as the rest, storing the
          // LyricsDaoImpl in lyricsDao for reuse.
          lyricsDao = new LyricsDaoImpl(this);
        }
        return lyricsDao;
      }
    }
  }
}
