/*
 * Room entity for one page of a channel listing, keyed by channel id plus page token. It stores
 * the next page's token (indexed), the number of playlists on the page and a time stamp.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.support.annotation.NonNull;

@Entity(primaryKeys = {"channel_id", "page_token"}, indices = {@Index("next_page_token")})
public class RemoteChannelPage {
    @NonNull
    @ColumnInfo(name = "channel_id")
    public String channelId;

    @NonNull
    @ColumnInfo(name = "page_token")
    public String pageToken;

    @ColumnInfo(name = "next_page_token")
    public String nextPageToken;

    @ColumnInfo(name = "playlists_in_page")
    public int playlistsInPage;

    @ColumnInfo(name = "time_stamp")
    public long timeStamp;
}
