package cos.mos.youtubeplayer.utils;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class DatabaseMigration16To17 extends Migration {

    public DatabaseMigration16To17() {
        // The two numbers are the start and end schema versions that Room compares with the
        // database's stored version when it picks this migration.
        super(16, 17);
    }

    // moves the rows through a temporary table so the table is rebuilt with the new schema
    public void recreateTable(SupportSQLiteDatabase database, String tableName, String createStatement) {
        // The old table is renamed to temp_ plus its name, so CachedVideo becomes
        // temp_CachedVideo. This frees the original name, so the CREATE TABLE IF NOT EXISTS that
        // follows really creates the new table instead of being skipped.
        String tempTableName = "temp_" + tableName;
        String toTemp = String.format("ALTER TABLE %s RENAME TO %s", tableName, tempTableName);
        database.execSQL(toTemp);
        database.execSQL(createStatement);
        // Both lists come from the same walk over the new table's columns, so the nth name lines
        // up with the nth value; only the value list may wrap a column in IFNULL.
        String toTable = String.format("INSERT INTO %s (%s) SELECT %s FROM %s", tableName,
                sharedColumns(database, tableName, tempTableName, false),
                sharedColumns(database, tableName, tempTableName, true), tempTableName);
        database.execSQL(toTable);

        // Dropping the renamed table also drops the indexes that moved with it on rename. That is
        // why the per-table methods can create indexes with the same names right after this
        // returns.
        String dropTemp = String.format("DROP TABLE %s", tempTableName);
        database.execSQL(dropTemp);
    }

    // the columns of the new table that the old one has, by name; as values, a NULL in a
    // NOT NULL number column becomes 0 (columns added by ALTER TABLE were nullable)
    private String sharedColumns(SupportSQLiteDatabase database, String tableName, String tempTableName, boolean asValues) {
        // The old column names are collected first so that the walk over the new table can skip
        // any column with no source; columns that exist only in the old table are never listed, so
        // their data is not copied.
        java.util.Set<String> oldColumns = new java.util.HashSet<>();
        android.database.Cursor old = database.query("PRAGMA table_info(`" + tempTableName + "`)");
        while (old.moveToNext()) {
            oldColumns.add(old.getString(old.getColumnIndex("name")));
        }
        old.close();
        StringBuilder columns = new StringBuilder();
        // Columns are emitted in the new table's declared order. If the old CachedVideo has vid,
        // title and a nullable viewed_count, the names come out as `vid`, `title`, `viewed_count`
        // and the values as `vid`, `title`, IFNULL(`viewed_count`, 0); columns missing from the
        // old table appear in neither list.
        android.database.Cursor cursor = database.query("PRAGMA table_info(`" + tableName + "`)");
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if (!oldColumns.contains(name)) {
                continue;
            }
            // The declared type must equal INTEGER exactly, so NOT NULL TEXT columns such as vid
            // or plid are copied as they are, with no replacement for NULL.
            boolean notNullNumber = cursor.getInt(cursor.getColumnIndex("notnull")) != 0
                    && "INTEGER".equals(cursor.getString(cursor.getColumnIndex("type")));
            // A separator goes in only before the second and later names, so the list never starts
            // or ends with a comma.
            if (columns.length() > 0) {
                columns.append(", ");
            }
            columns.append(asValues && notNullNumber ? "IFNULL(`" + name + "`, 0)" : "`" + name + "`");
        }
        cursor.close();
        return columns.toString();
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Tables that other rebuilt tables point at through foreign keys are recreated first:
        // CachedVideo before both join tables, RemoteChannel before RemoteChannelPage,
        // RemoteChannelPage before RemotePlaylist, and RemotePlaylist before its page, join and
        // click count tables. Tables without such links come last.
        createCachedVideoTable(database);
        createLocalPlaylistCachedVideoTable(database);
        createRemoteChannelTable(database);
        createRemoteChannelPageTable(database);
        createRemotePlaylistTable(database);
        createRemotePlaylistPageTable(database);
        createRemotePlaylistPageCachedVideoTable(database);
        createSearchHistoryEntryTable(database);
        createRemotePlaylistClickCountTable(database);
        createRecordedItemTable(database);
        createRecordedSongTable(database);
        createLyricsTable(database);
    }

    private void createLyricsTable(SupportSQLiteDatabase database) {
        String tableName = "Lyrics";
        // Lyrics has no integer columns, so every row is copied without any IFNULL substitution.
        String createStatement = "CREATE TABLE IF NOT EXISTS `Lyrics` (`filename` TEXT NOT NULL, " +
                "`lyrics` TEXT, PRIMARY KEY(`filename`))";
        recreateTable(database, tableName, createStatement);
    }

    private void createRecordedSongTable(SupportSQLiteDatabase database) {
        String tableName = "RecordedSong";
        // Here id, albumId and timestamp are all declared INTEGER NOT NULL, so any NULL in them
        // from the old table is copied as 0.
        String createStatement = "CREATE TABLE IF NOT EXISTS `RecordedSong` (`id` INTEGER " +
                "PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `albumId` INTEGER " +
                "NOT NULL, `name` TEXT, `timestamp` INTEGER NOT NULL)";
        recreateTable(database, tableName, createStatement);
    }

    private void createRecordedItemTable(SupportSQLiteDatabase database) {
        String tableName = "RecordedItem";
        // As with RecordedSong, NULLs in id, timestamp and albumId become 0 during the copy; the
        // text columns are copied unchanged.
        String createStatement = "CREATE TABLE IF NOT EXISTS `RecordedItem` (`id` INTEGER " +
                "PRIMARY KEY AUTOINCREMENT NOT NULL, `vocalPath` TEXT, `bgmPath` TEXT, " +
                "`timestamp` INTEGER NOT NULL, `title` TEXT, `artist` TEXT, `albumId` INTEGER " +
                "NOT NULL)";
        recreateTable(database, tableName, createStatement);
    }

    private void createRemotePlaylistClickCountTable(SupportSQLiteDatabase database) {
        String tableName = "RemotePlaylistClickCount";

        // plid is both the primary key and a foreign key into RemotePlaylist, so each playlist has
        // at most one click count row.
        String createStatement = "CREATE TABLE IF NOT EXISTS `RemotePlaylistClickCount` (" +
                "`plid` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`plid`), " +
                "FOREIGN KEY(`plid`) REFERENCES `RemotePlaylist`(`plid`) ON UPDATE " +
                "NO ACTION ON DELETE NO ACTION )";
        recreateTable(database, tableName, createStatement);
    }

    private void createSearchHistoryEntryTable(SupportSQLiteDatabase database) {

        String tableName = "SearchHistoryEntry";

        String createStatement = "CREATE TABLE IF NOT EXISTS `SearchHistoryEntry` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`content` TEXT, `timestamp` INTEGER NOT NULL)";
        recreateTable(database, tableName, createStatement);

        // The unique index is built after the rows are copied, so if two copied rows share the
        // same content, CREATE UNIQUE INDEX throws and the migration fails with it.
        String index = "CREATE UNIQUE INDEX `index_SearchHistoryEntry_content` ON " +
                "`SearchHistoryEntry` (`content`)";
        database.execSQL(index);
    }

    private void createRemotePlaylistPageCachedVideoTable(SupportSQLiteDatabase database) {
        String tableName = "RemotePlaylistPage_CachedVideo";
        // position is part of the primary key, so the same video can sit at several positions on
        // one page. Deleting a RemotePlaylistPage cascades to its rows here, while the CachedVideo
        // reference uses NO ACTION.
        String createStatement = "CREATE TABLE IF NOT EXISTS `RemotePlaylistPage_CachedVideo` " +
                "(`vid` TEXT NOT NULL, `plid` TEXT NOT NULL, `page_token` TEXT NOT NULL, " +
                "`position` INTEGER NOT NULL, PRIMARY KEY(`vid`, `plid`, `page_token`, " +
                "`position`), FOREIGN KEY(`vid`) REFERENCES `CachedVideo`(`vid`) ON UPDATE " +
                "NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`plid`, `page_token`) REFERENCES " +
                "`RemotePlaylistPage`(`plid`, `page_token`) ON UPDATE NO ACTION ON DELETE CASCADE " +
                ")";

        recreateTable(database, tableName, createStatement);

        String index = "CREATE  INDEX `index_RemotePlaylistPage_CachedVideo_vid` ON " +
                "`RemotePlaylistPage_CachedVideo` (`vid`)";
        database.execSQL(index);

        // This index covers the same two columns as the composite foreign key into
        // RemotePlaylistPage.
        String index2 = "CREATE  INDEX `index_RemotePlaylistPage_CachedVideo_plid_page_token` ON " +
                "`RemotePlaylistPage_CachedVideo` (`plid`, `page_token`)";
        database.execSQL(index2);
    }

    private void createRemotePlaylistPageTable(SupportSQLiteDatabase database) {
        String tableName = "RemotePlaylistPage";

        String createStatement = "CREATE TABLE IF NOT EXISTS `RemotePlaylistPage` " +
                "(`plid` TEXT NOT NULL, `page_token` TEXT NOT NULL, `next_page_token` TEXT, " +
                "`videosInPage` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, " +
                "PRIMARY KEY(`plid`, `page_token`), FOREIGN KEY(`plid`) REFERENCES " +
                "`RemotePlaylist`(`plid`) ON UPDATE NO ACTION ON DELETE NO ACTION )";
        recreateTable(database, tableName, createStatement);
    }

    private void createRemotePlaylistTable(SupportSQLiteDatabase database) {
        String tableName = "RemotePlaylist";

        // channel_id and channel_page_token are nullable TEXT, so a playlist may have no channel
        // page linked; when both are set, the pair must match a RemoteChannelPage key.
        String createStatement = "CREATE TABLE IF NOT EXISTS `RemotePlaylist` " +
                "(`plid` TEXT NOT NULL, `title` TEXT, `thumbnail_url` TEXT, " +
                "`total_videos` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, " +
                "`channel_id` TEXT, `channel_page_token` TEXT, " +
                "PRIMARY KEY(`plid`), FOREIGN KEY(`channel_id`, `channel_page_token`) " +
                "REFERENCES `RemoteChannelPage`(`channel_id`, `page_token`) " +
                "ON UPDATE NO ACTION ON DELETE NO ACTION )";

        recreateTable(database, tableName, createStatement);

        String index = "CREATE  INDEX `index_RemotePlaylist_channel_id_channel_page_token` " +
                "ON `RemotePlaylist` (`channel_id`, `channel_page_token`)";
        database.execSQL(index);
    }

    private void createRemoteChannelPageTable(SupportSQLiteDatabase database) {
        String tableName = "RemoteChannelPage";
        String createStatement = "CREATE TABLE IF NOT EXISTS `RemoteChannelPage` " +
                "(`channel_id` TEXT NOT NULL, `page_token` TEXT NOT NULL, " +
                "`next_page_token` TEXT, `playlists_in_page` INTEGER NOT NULL, " +
                "`time_stamp` INTEGER NOT NULL, PRIMARY KEY(`channel_id`, `page_token`), " +
                "FOREIGN KEY(`channel_id`) REFERENCES `RemoteChannel`(`channel_id`) " +
                "ON UPDATE NO ACTION ON DELETE NO ACTION )";
        recreateTable(database, tableName, createStatement);

        String index = "CREATE  INDEX `index_RemoteChannelPage_channel_id` ON " +
                "`RemoteChannelPage` (`channel_id`)";
        database.execSQL(index);
    }

    private void createRemoteChannelTable(SupportSQLiteDatabase database) {
        String tableName = "RemoteChannel";
        String createStatement = "CREATE TABLE IF NOT EXISTS `RemoteChannel` " +
                "(`channel_id` TEXT NOT NULL, PRIMARY KEY(`channel_id`))";
        recreateTable(database, tableName, createStatement);
    }

    private void createLocalPlaylistCachedVideoTable(SupportSQLiteDatabase database) {
        String tableName = "LocalPlaylist_CachedVideo";

        // Deleting a LocalPlaylist cascades to its entries here; LocalPlaylist itself is not
        // rebuilt by this migration.
        String createStatement = "CREATE TABLE IF NOT EXISTS `LocalPlaylist_CachedVideo` " +
                "(`vid` TEXT NOT NULL, `localplaylist_id` INTEGER NOT NULL, " +
                "`time_stamp` INTEGER NOT NULL, PRIMARY KEY(`vid`, `localplaylist_id`), " +
                "FOREIGN KEY(`vid`) REFERENCES `CachedVideo`(`vid`) ON UPDATE NO ACTION " +
                "ON DELETE NO ACTION , FOREIGN KEY(`localplaylist_id`) REFERENCES " +
                "`LocalPlaylist`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )";
        recreateTable(database, tableName, createStatement);

        String index = "CREATE INDEX `index_LocalPlaylist_CachedVideo_localplaylist_id` " +
                "ON `LocalPlaylist_CachedVideo` (`localplaylist_id`)";
        database.execSQL(index);

        String index2 = "CREATE  INDEX `index_LocalPlaylist_CachedVideo_vid` ON " +
                "`LocalPlaylist_CachedVideo` (`vid`)";
        database.execSQL(index2);
    }

    private void createCachedVideoTable(SupportSQLiteDatabase database) {
        String tableName = "CachedVideo";
        // viewed_count and time_stamp are the NOT NULL integers here, so NULLs from the old table
        // land as 0.
        String createStatement = "CREATE TABLE IF NOT EXISTS `CachedVideo` " +
                "(`vid` TEXT NOT NULL, `title` TEXT, `thumbnail_url` TEXT, " +
                "`large_thumbnail_url` TEXT, `viewed_count` INTEGER NOT NULL, " +
                "`time_stamp` INTEGER NOT NULL, PRIMARY KEY(`vid`))";
        recreateTable(database, tableName, createStatement);
    }
}
