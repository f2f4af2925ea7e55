/*
 * Loads one page of a playlist's videos, serving it from the local Room cache when possible and
 * otherwise from the YouTube Data API. getVideos first reads the cached page row and its joined
 * videos. Any error on that path, including an empty result or a count mismatch, switches to
 * fetchRemotePlaylistVideos, which makes two API calls. buildPlaylistVideos then turns both
 * responses into a RemotePlaylistPage and writes the videos, the page and the join rows back to
 * the database. The remote path performs blocking network and database calls inside the
 * subscription.
 */
package cos.mos.youtubeplayer.cache;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;

import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlaylistVideoHelper {
    /**
     * Returns a mapper that pairs each statistics result with its playlist item, builds the page,
     * persists everything in one transaction and emits the page with its videos attached.
     */
    static io.reactivex.functions.Function<Map.Entry<PlaylistItemListResponse, VideoListResponse>, RemotePlaylistPage> buildPlaylistVideos(final String plid, final String pageToken) {
        return new io.reactivex.functions.Function<Map.Entry<PlaylistItemListResponse, VideoListResponse>, RemotePlaylistPage>() {
            @Override
            public RemotePlaylistPage apply(Map.Entry<PlaylistItemListResponse, VideoListResponse> entry) throws Exception {
                Logger.log("PlaylistVideoHelper","Current TID "+ Thread.currentThread().getId());
                PlaylistItemListResponse res = entry.getKey();
                VideoListResponse statisticsRes = entry.getValue();
                // Map video id to its playlist item
                Map<String, PlaylistItem> playlistItems = new HashMap<>(res.getItems().size());
                for (PlaylistItem item : res.getItems()) {
                    // Only resources of kind "youtube#video" are mapped, so other playlist entries
                    // get no statistics lookup and no VideoItem.
                    if (item.getSnippet().getResourceId().getKind().equals("youtube#video")) {
                        playlistItems.put(item.getSnippet().getResourceId().getVideoId(), item);
                    }
                }

                // Parse the videos
                List<VideoItem> videos = new ArrayList<>(statisticsRes.getItems().size());
                // Iterating the statistics response means the output follows that response's order
                // and contains only ids the videos call returned.
                for (Video statisticsVideo : statisticsRes.getItems()) {
                    PlaylistItem item = playlistItems.get(statisticsVideo.getId());
                    try {
                        // A video whose decode fails is silently skipped, so videosInPage below
                        // counts only successfully built videos.
                        videos.add(VideoItem.fromPlaylistItem(statisticsVideo, item));
                    } catch (YoutubeApiHelper.DecodeException ignored) {
                    }
                }

                // videos.size() is stored as videosInPage. getVideos later compares the joined
                // cache rows against it to detect a partial cache.
                final RemotePlaylistPage cachePage = RemotePlaylistPage.create(
                        plid,
                        pageToken,
                        res,
                        videos.size()
                );
                // videos is an @Ignore field, so it rides along in memory only and is not written
                // with the page row.
                cachePage.videos = videos;

                // Cache videos
                final List<RemotePlaylistCachedVideo> cachedVideos = new ArrayList<>(videos.size());
                for (VideoItem video : videos) {
                    // Each join row takes its position from the matching playlist item, which
                    // later orders the cached query.
                    cachedVideos.add(RemotePlaylistCachedVideo.create(cachePage,
                            video, playlistItems.get(video.videoId)));
                }
                try {
                    // The write order matters: video rows and the page row go in before the join
                    // rows, because the join table has foreign keys to both.
                    AppDatabase.getInstance().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            AppDatabase.getInstance().videoLoader().save(videos);
                            cachePage.save();
                            AppDatabase.getInstance().getRemotePlaylistDao().insertCachedVideos(cachedVideos);
                        }
                    });
                }catch (SQLiteException exception){
                    Logger.log("PlaylistVideoHelper","Playlist "+cachePage.plid+"not existed in database, fetching...");
                    RemotePlaylistFetcher.getPlaylists(Arrays.asList(cachePage.plid)).blockingGet();
                    AppDatabase.getInstance().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            AppDatabase.getInstance().videoLoader().save(videos);
                            cachePage.save();
                            AppDatabase.getInstance().getRemotePlaylistDao().insertCachedVideos(cachedVideos);
                        }
                    });
                }
                return cachePage;
            }
        };
    }

    /**
     * Makes two API calls when subscribed: playlistItems.list for up to 50 snippet entries of the
     * requested page, then videos.list for the statistics of those ids. Exceptions thrown by
     * execute surface as the Single's error.
     */
    private static Single<Map.Entry<PlaylistItemListResponse, VideoListResponse>> fetchRemotePlaylistVideos(final String plid, final String pageToken) {
        return Single.create(new io.reactivex.SingleOnSubscribe<Map.Entry<PlaylistItemListResponse, VideoListResponse>>() {
            @Override
            public void subscribe(final SingleEmitter<Map.Entry<PlaylistItemListResponse, VideoListResponse>> emitter) throws Exception {
                Logger.log("Model", "Fetching data from remote for Playlist " + plid + " Token: " + pageToken);
                PlaylistItemListResponse res = YoutubeApiHelper.buildYouTubeService()
                        .playlistItems()
                        .list("snippet")
                        .setMaxResults(50L)
                        .setPlaylistId(plid)
                        .setPageToken(pageToken)
                        .execute();

                // Get video ids
                Map<String, PlaylistItem> playlistItems = new LinkedHashMap<>(res.getItems().size());
                for (PlaylistItem item : res.getItems()) {
                    if (item.getSnippet().getResourceId().getKind().equals("youtube#video")) {
                        playlistItems.put(item.getSnippet().getResourceId().getVideoId(), item);
                    }
                }
                // For ids a, b and c this yields "a,b,c", so all statistics come back from a
                // single videos call.
                String videoIds = TextUtils.join(",", playlistItems.keySet());

                // Get the video properties
                VideoListResponse statisticsRes = YoutubeApiHelper.buildYouTubeService()
                        .videos()
                        .list("statistics")
                        .setId(videoIds)
                        .execute();
                // Both responses travel together as an immutable pair so buildPlaylistVideos can
                // cross-reference them.
                emitter.onSuccess(new AbstractMap.SimpleImmutableEntry<>(res, statisticsRes));
            }
        });
    }

    /**
     * getPage fails with an empty-result error when the page row is missing or older than the
     * oneDayAgoSeconds cutoff, and that error triggers the remote fallback.
     */
    public static Single<RemotePlaylistPage> getVideos(final String plid, final String pageToken) {
        Logger.log("Model", "Getting Videos In Playlist " + plid + " Token: " + pageToken);
        return AppDatabase.getInstance().getRemotePlaylistDao().getPage(plid, pageToken)
                .flatMap(new io.reactivex.functions.Function<RemotePlaylistPage, SingleSource<RemotePlaylistPage>>() {
                    @Override
                    public SingleSource<RemotePlaylistPage> apply(final RemotePlaylistPage page) throws Exception {
                        return AppDatabase.getInstance().getRemotePlaylistDao().getCachedVideos(page)
                                .map(new io.reactivex.functions.Function<List<VideoItem>, RemotePlaylistPage>() {
                                    @Override
                                    public RemotePlaylistPage apply(List<VideoItem> videos) throws Exception {
                                        // The cached join query drops videos whose own time stamp
                                        // is stale. For example, a page recorded with 50 videos
                                        // but only 48 fresh ones throws here and is refetched.
                                        if (videos.size() != page.videosInPage) {
                                            throw new RuntimeException("Cache missed");
                                        }
                                        page.videos = videos;
                                        return page;
                                    }
                                });
                    }
                })
                .onErrorResumeNext(fetchRemotePlaylistVideos(plid, pageToken)
                        .map(buildPlaylistVideos(plid, pageToken)));
    }
}
