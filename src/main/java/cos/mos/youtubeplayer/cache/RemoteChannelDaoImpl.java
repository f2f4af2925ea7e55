/*
 * Implements RemoteChannelDao directly against Room's runtime classes. The constructor builds
 * prepared insertion adapters bound to the given database, and insert runs the channel adapter
 * inside a transaction. A second adapter writes RemoteChannelPage rows with replace-on-conflict
 * semantics.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;

public class RemoteChannelDaoImpl extends RemoteChannelDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfRemoteChannel;

    private final EntityInsertionAdapter __insertionAdapterOfRemoteChannelPage;

    public RemoteChannelDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR IGNORE matches the IGNORE strategy declared on the abstract insert, so a
        // duplicate channel_id leaves the existing row untouched.
        this.__insertionAdapterOfRemoteChannel = new EntityInsertionAdapter<RemoteChannel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `RemoteChannel`(`channel_id`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemoteChannel value) {
                // A null string is bound as SQL NULL explicitly, because bindString does not
                // accept null.
                if (value.channelId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.channelId);
                }
            }
        };
        // INSERT OR REPLACE overwrites any row with the same (channel_id, page_token) key. The
        // five bind indices below follow the column order in this statement.
        this.__insertionAdapterOfRemoteChannelPage = new EntityInsertionAdapter<RemoteChannelPage>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RemoteChannelPage`(`channel_id`,`page_token`,`next_page_token`,`playlists_in_page`,`time_stamp`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemoteChannelPage value) {
                if (value.channelId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.channelId);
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
                // Both the int count and the long time stamp go through bindLong.
                stmt.bindLong(4, value.playlistsInPage);
                stmt.bindLong(5, value.timeStamp);
            }
        };
    }

    @Override
    void insert(RemoteChannel channel) {
        // If the adapter throws, setTransactionSuccessful is skipped, so endTransaction in the
        // finally block rolls the insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfRemoteChannel.insert(channel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
