/*
 * Room entity caching one playlist's metadata. It is built from a YouTube Data API Playlist and
 * written through the playlist DAO with replace-on-conflict.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.api.services.youtube.model.Playlist;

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

    /**
     * Set from currentTimeSeconds. queryPlaylists returns only rows at or after the
     * oldestValidTimeStamp it is given.
     */
    @ColumnInfo(name = "time_stamp")
    public long timeStamp;

    /**
     * fromPlaylistItem does not set the two channel fields, so rows created there store null for
     * them.
     */
    @ColumnInfo(name = "channel_id")
    public String channelId;

    @ColumnInfo(name = "channel_page_token")
    public String channelPageToken;

    /**
     * Reads both the snippet and contentDetails parts, which RemotePlaylistFetcher requests
     * together as "snippet,contentDetails".
     */
    public static RemotePlaylist fromPlaylistItem(Playlist item) {
        RemotePlaylist playlist = new RemotePlaylist();
        playlist.plid = item.getId();
        playlist.title = item.getSnippet().getTitle();
        playlist.thumbnailUrl = YoutubeApiHelper.getBestThumbnail(item.getSnippet().getThumbnails());
        playlist.totalVideos = item.getContentDetails().getItemCount();
        playlist.timeStamp = YoutubeApiHelper.currentTimeSeconds();
        return playlist;
    }

    /**
     * Because insertPlaylist uses REPLACE, saving again with the same plid overwrites the earlier
     * row and refreshes its time stamp.
     */
    public void save() {
        AppDatabase.getInstance().getRemotePlaylistDao().insertPlaylist(this);
    }
}
