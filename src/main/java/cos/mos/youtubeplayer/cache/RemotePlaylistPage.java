/*
 * Room entity for one fetched page of a playlist, keyed by playlist id and page token. It stores
 * the next page's token, the count of videos saved for the page and a fetch time from
 * currentTimeSeconds. Null tokens are stored as a placeholder because page_token is part of the
 * key, and getNextPageToken maps the placeholder back to null.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.support.annotation.NonNull;

import com.google.api.services.youtube.model.PlaylistItemListResponse;

import cos.mos.youtubeplayer.utils.AppDatabase;

import java.util.List;

@Entity(primaryKeys = {"plid", "page_token"}, indices = {@Index("next_page_token")})
public class RemotePlaylistPage {
    @NonNull
    public String plid;

    @NonNull
    @ColumnInfo(name = "page_token")
    public String pageToken;

    @ColumnInfo(name = "next_page_token")
    public String nextPageToken;

    // getVideos compares this count with the number of fresh joined videos to decide whether the
    // cache is complete.
    public int videosInPage;

    @ColumnInfo(name = "time_stamp")
    public long timeStamp;

    // Not persisted. It is filled either from the cache join in getVideos or from the freshly
    // parsed videos in buildPlaylistVideos.
    @Ignore
    public List<VideoItem> videos;

    // Both tokens are converted to the placeholder when null. A last page, whose response has no
    // next token, therefore stores the placeholder as nextPageToken.
    static RemotePlaylistPage create(String plid, String pageToken, PlaylistItemListResponse res,
                               int videoSize) {
        RemotePlaylistPage remotePlaylistPage = new RemotePlaylistPage();
        remotePlaylistPage.nextPageToken = YoutubeApiHelper.nullToPlaceholder(res.getNextPageToken());
        remotePlaylistPage.pageToken = YoutubeApiHelper.nullToPlaceholder(pageToken);
        remotePlaylistPage.plid = plid;
        remotePlaylistPage.timeStamp = YoutubeApiHelper.currentTimeSeconds();
        remotePlaylistPage.videosInPage = videoSize;
        return remotePlaylistPage;
    }

    public String getNextPageToken() {
        return YoutubeApiHelper.nullIfPlaceholder(nextPageToken);
    }

    // insertPage uses REPLACE, so saving a refetched page overwrites the earlier row with the same
    // plid and token.
    void save() {
        AppDatabase.getInstance().getRemotePlaylistDao().insertPage(this);
    }
}
