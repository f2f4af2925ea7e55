/*
 * Room DAO over the playlist cache tables. The raw queries take an explicit freshness cutoff, and
 * the public wrappers supply oneDayAgoSeconds and map a null page token to the stored placeholder.
 * Every insert replaces rows with matching keys.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import io.reactivex.Single;

import java.util.List;

@Dao
public abstract class RemotePlaylistDao {
    /**
     * When no row matches, the Single fails instead of emitting, and getVideos uses that failure
     * as a cache miss.
     */
    @Query("SELECT * FROM RemotePlaylistPage " +
            "WHERE plid = :plid " +
            "AND page_token = :pageToken " +
            // Only rows not older than the given timestamp
            "AND time_stamp >= :oldestValidTimeStamp")
    abstract Single<RemotePlaylistPage> queryPage(
            String plid,
            String pageToken,
            long oldestValidTimeStamp
    );

    /**
     * page_token is part of a NonNull primary key, so the first page is stored under a
     * placeholder. The lookup has to convert null the same way or it would never match.
     */
    public Single<RemotePlaylistPage> getPage(String plid, String pageToken) {
        return queryPage(plid, YoutubeApiHelper.nullToPlaceholder(pageToken),
                YoutubeApiHelper.oneDayAgoSeconds());
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertPage(RemotePlaylistPage remotePlaylistPage);

    /**
     * Returns only fresh rows among the given ids. The result can therefore be shorter than keys,
     * and RemotePlaylistFetcher treats that as a miss.
     */
    @Query("SELECT * FROM RemotePlaylist " +
            "WHERE plid IN (:keys) " +
            // Only rows not older than the given timestamp
            "AND time_stamp >= :oldestValidTimeStamp")
    abstract Single<List<RemotePlaylist>> queryPlaylists(
            List<String> keys,
            long oldestValidTimeStamp
    );

    /**
     * Joins through RemotePlaylistPage_CachedVideo and excludes stale CachedVideo rows. The list
     * can thus be shorter than the page's videosInPage.
     */
    @Query("SELECT CachedVideo.* FROM CachedVideo" +
            " INNER JOIN RemotePlaylistPage_CachedVideo " +
            "ON RemotePlaylistPage_CachedVideo.vid = CachedVideo.vid " +
            "WHERE RemotePlaylistPage_CachedVideo.plid = :plid " +
            "AND RemotePlaylistPage_CachedVideo.page_token = :pageToken " +
            "AND CachedVideo.time_stamp >= :oldestValidTimeStamp " +
            "ORDER BY RemotePlaylistPage_CachedVideo.position")
    abstract Single<List<VideoItem>> queryCachedVideos(
            String plid,
            String pageToken,
            long oldestValidTimeStamp
    );

    public Single<List<VideoItem>> getCachedVideos(String plid, String pageToken) {
        return queryCachedVideos(plid, YoutubeApiHelper.nullToPlaceholder(pageToken), YoutubeApiHelper.oneDayAgoSeconds());
    }

    public Single<List<VideoItem>> getCachedVideos(RemotePlaylistPage page) {
        return getCachedVideos(page.plid, page.pageToken);
    }

    /**
     * The order of the returned rows is not tied to the order of keys.
     */
    public Single<List<RemotePlaylist>> getPlaylists(List<String> keys) {
        return queryPlaylists(keys, YoutubeApiHelper.oneDayAgoSeconds());
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertPlaylist(RemotePlaylist Remoteplaylist);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertCachedVideos(List<RemotePlaylistCachedVideo> cachedVideos);
}
