package cos.mos.youtubeplayer.cache;

import android.arch.persistence.db.e;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.d_2;

public class RemoteChannelDaoImpl extends RemoteChannelDao {
    private final RoomDatabase __db;

    private final d_2 __insertionAdapterOfRemoteChannel;

    private final d_2 __insertionAdapterOfRemoteChannelPage;

    public RemoteChannelDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRemoteChannel = new d_2<RemoteChannel>(__db) {
            @Override
            public String a() {
                return "INSERT OR IGNORE INTO `RemoteChannel`(`channel_id`) VALUES (?)";
            }

            @Override
            public void a(e stmt, RemoteChannel value) {
                if (value.channelId == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.channelId);
                }
            }
        };
        this.__insertionAdapterOfRemoteChannelPage = new d_2<RemoteChannelPage>(__db) {
            @Override
            public String a() {
                return "INSERT OR REPLACE INTO `RemoteChannelPage`(`channel_id`,`page_token`,`next_page_token`,`playlists_in_page`,`time_stamp`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void a(e stmt, RemoteChannelPage value) {
                if (value.channelId == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.channelId);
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
                stmt.a(4, value.playlistsInPage);
                stmt.a(5, value.timeStamp);
            }
        };
    }

    @Override
    void insert(RemoteChannel channel) {
        __db.f();
        try {
            __insertionAdapterOfRemoteChannel.a(channel);
            __db.h();
        } finally {
            __db.g();
        }
    }
}
