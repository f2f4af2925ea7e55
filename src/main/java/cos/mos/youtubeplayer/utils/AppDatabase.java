/*
 * Holds the app's single Room database, stored as "ytp.db", and hands out its DAOs for search
 * history, channels, playlists, cached videos, recordings and lyrics. init must be called once
 * before getInstance, which returns null until then. init builds the database with migrations that
 * chain schema versions 10 through 17. It then queues the default data inserts on a background
 * thread.
 */
package cos.mos.youtubeplayer.utils;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import cos.mos.youtubeplayer.cache.PlaylistItemDao;
import cos.mos.youtubeplayer.cache.RemoteChannelDao;
import cos.mos.youtubeplayer.cache.RemotePlaylistDao;
import cos.mos.youtubeplayer.cache.SearchHistoryDao;
import cos.mos.youtubeplayer.cache.VideoCacheDao;
import cos.mos.youtubeplayer.cache.VideoLoader;
import cos.mos.youtubeplayer.record.model.RecordedSongDao;
import cos.mos.youtubeplayer.record.model.LyricsDao;
import cos.mos.youtubeplayer.record.model.RecordedItemDao;

import io.reactivex.CompletableOnSubscribe;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Assigned only in init, so every use of getInstance depends on init having already run.
     */
    private static AppDatabase instance;
    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing RecordedItem in place, but the two ALTER
     * statements assume artist and albumId are not already columns.
     */
    public static Migration MIGRATION_10_13 =
            new Migration(10, 13) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `RecordedItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `vocalPath` TEXT, `bgmPath` TEXT, `timestamp` INTEGER, `title` TEXT)");
                    database.execSQL("ALTER TABLE RecordedItem ADD COLUMN artist TEXT;");
                    database.execSQL("ALTER TABLE RecordedItem ADD COLUMN albumId INTEGER;");
                }
            };

    public static Migration MIGRATION_13_14 =
            new Migration(13, 14) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `RecordedSong` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT, `name` TEXT, `albumId` INTEGER, `timestamp` INTEGER);");
                }
            };

    public static Migration MIGRATION_14_15 =
            new Migration(14, 15) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `Lyrics` (`filename` TEXT PRIMARY KEY, `lyrics` TEXT)");
                }
            };

    public static Migration MIGRATION_15_16 =
            new Migration(15, 16) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    // Rows are cleared first because a unique index cannot be built while
                    // duplicate content values exist.
                    database.execSQL("DELETE FROM searchHistoryEntry");
                    database.execSQL("CREATE UNIQUE INDEX unique_SearchHistoryEntry_Content ON searchhistoryentry(content);");
                }
            };
    public static Migration MIGRATION_16_17 = new DatabaseMigration16To17();

    public static AppDatabase getInstance() {
        return instance;
    }

    public abstract SearchHistoryDao getSearchHistoryDao();

    public abstract RemoteChannelDao getRemoteChannelDao();

    public abstract RemotePlaylistDao getRemotePlaylistDao();

    public abstract VideoCacheDao getVideoCacheDao();

    public abstract RecordedSongDao getRecordedSongDao();

    public abstract RecordedItemDao getRecordedItemDao();

    public abstract VideoLoader videoLoader();

    public abstract LyricsDao lyricDao();

    /**
     * Room chains the registered migrations from the on-disk version to the current one. For
     * example, a version-14 file runs 14→15, then 15→16, then 16→17.
     */
    public static void init(Context context) {
        instance = (AppDatabase) Room.databaseBuilder(context, AppDatabase.class, "ytp.db")
                .addMigrations(MIGRATION_10_13)
                .addMigrations(MIGRATION_13_14)
                .addMigrations(MIGRATION_14_15)
                .addMigrations(MIGRATION_15_16)
                .addMigrations(MIGRATION_16_17)
                .build();
        // Runs after instance is assigned, because the background task reaches the database
        // through getInstance.
        prepopulateDefaultData();
    }

    // Inserts the default entries in one transaction off the calling thread
    private static void prepopulateDefaultData() {
        // Subscribed with no error consumer, so a failure in the transaction goes to RxJava's
        // global error handler.
        io.reactivex.Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
                // Both inserts commit together, or neither does if one throws.
                AppDatabase.getInstance().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase.getInstance().getVideoCacheDao().insertDefaultCategories();
                        AppDatabase.getInstance().getRemoteChannelDao().insert("UC-9-kyTW8ZkZNDHQJ6FgpwQ"); // default youtube channel
                    }
                });
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }
}
