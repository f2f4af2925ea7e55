package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.a.b.a.a.e;

import cos.mos.youtubeplayer.utils.AppDatabase;

/**
 * Data holder for a playlist item
 */
@Entity
public class RemotePlaylist {
    @PrimaryKey @NonNull
    public String plid;

    public String title;

    @ColumnInfo(name = "thumbnail_url")
    public String thumbnailUrl;

    @ColumnInfo(name = "total_videos")
    public long totalVideos;

    @ColumnInfo(name = "time_stamp")
    public long timeStamp;

    @ColumnInfo(name = "channel_id")
    public String channelId;

    @ColumnInfo(name = "channel_page_token")
    public String channelPageToken;

    public static RemotePlaylist fromPlaylistItem(e item) {
        RemotePlaylist playlist = new RemotePlaylist();
        playlist.plid = item.e();
        playlist.title = item.f().e();
        playlist.thumbnailUrl = YoutubeApiHelper.decodeKey(item.f().a());
        playlist.totalVideos = item.a().a();
        playlist.timeStamp = YoutubeApiHelper.currentTimeSeconds();
        return playlist;
    }

    public void save() {
        AppDatabase.getInstance().getSettingsDao().insertPlaylist(this);
    }
}
