package cos.mos.youtubeplayer.cache;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.google.a.b.a.a.ac;
import com.google.a.b.a.a.g;
import com.google.a.b.a.a.i;
import com.google.a.b.a.a.x;

import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.u;
import io.reactivex.v;
import io.reactivex.y;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlaylistVideoHelper {
    static io.reactivex.c.f<Map.Entry<i, ac>, RemotePlaylistPage> buildPlaylistVideos(final String plid, final String pageToken) {
        return new io.reactivex.c.f<Map.Entry<i, ac>, RemotePlaylistPage>() {
            @Override
            public RemotePlaylistPage a(Map.Entry<i, ac> entry) throws Exception {
                Logger.log("PlaylistVideoHelper","Current TID "+ Thread.currentThread().getId());
                i res = entry.getKey();
                ac statisticsRes = entry.getValue();
                // Map video id to its playlist item
                Map<String, g> playlistItems = new HashMap<>(res.a().size());
                for (g item : res.a()) {
                    if (item.a().e().a().equals("youtube#video")) {
                        playlistItems.put(item.a().e().e(), item);
                    }
                }

                // Parse the videos
                List<VideoItem> videos = new ArrayList<>(statisticsRes.a().size());
                for (x statisticsVideo : statisticsRes.a()) {
                    g item = playlistItems.get(statisticsVideo.a());
                    try {
                        videos.add(VideoItem.fromSearchItem(statisticsVideo, item));
                    } catch (YoutubeApiHelper.DecodeException ignored) {
                    }
                }

                final RemotePlaylistPage cachePage = RemotePlaylistPage.create(
                        plid,
                        pageToken,
                        res,
                        videos.size()
                );
                cachePage.videos = videos;

                // Cache videos
                final List<RemotePlaylistCachedVideo> cachedVideos = new ArrayList<>(videos.size());
                for (VideoItem video : videos) {
                    cachedVideos.add(RemotePlaylistCachedVideo.create(cachePage,
                            video, playlistItems.get(video.videoId)));
                }
                try {
                    AppDatabase.getInstance().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            AppDatabase.getInstance().getRecordedSongDao().insertCachedVideos(videos);
                            cachePage.save();
                            AppDatabase.getInstance().getSettingsDao().insertCachedVideos(cachedVideos);
                        }
                    });
                }catch (SQLiteException exception){
                    Logger.log("PlaylistVideoHelper","Playlist "+cachePage.plid+"not existed in database, fetching...");
                    RemotePlaylistFetcher.getPlaylists(Arrays.asList(cachePage.plid)).a();
                    AppDatabase.getInstance().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            AppDatabase.getInstance().getRecordedSongDao().insertCachedVideos(videos);
                            cachePage.save();
                            AppDatabase.getInstance().getSettingsDao().insertCachedVideos(cachedVideos);
                        }
                    });
                }
                return cachePage;
            }
        };
    }

    private static u<Map.Entry<i, ac>> fetchRemotePlaylistVideos(final String plid, final String pageToken) {
        return u.a(new io.reactivex.x<Map.Entry<i, ac>>() {
            @Override
            public void a(final v<Map.Entry<i, ac>> emitter) throws Exception {
                Logger.log("Model", "Fetching data from remote for Playlist " + plid + " Token: " + pageToken);
                i res = YoutubeApiHelper.buildYouTubeService()
                        .h()
                        .a("snippet")
                        .a(50L)
                        .b(plid)
                        .a(pageToken)
                        .f();

                // Get video ids
                Map<String, g> playlistItems = new LinkedHashMap<>(res.a().size());
                for (g item : res.a()) {
                    if (item.a().e().a().equals("youtube#video")) {
                        playlistItems.put(item.a().e().e(), item);
                    }
                }
                String videoIds = TextUtils.join(",", playlistItems.keySet());

                // Get the video properties
                ac statisticsRes = YoutubeApiHelper.buildYouTubeService()
                        .k()
                        .a("statistics")
                        .a(videoIds)
                        .f();
                emitter.a(new AbstractMap.SimpleImmutableEntry<>(res, statisticsRes));
            }
        });
    }

    public static u<RemotePlaylistPage> getVideos(final String plid, final String pageToken) {
        Logger.log("Model", "Getting Videos In Playlist " + plid + " Token: " + pageToken);
        return AppDatabase.getInstance().getSettingsDao().getPage(plid, pageToken)
                .a(new io.reactivex.c.f<RemotePlaylistPage, y<RemotePlaylistPage>>() {
                    @Override
                    public y<RemotePlaylistPage> a(final RemotePlaylistPage page) throws Exception {
                        return AppDatabase.getInstance().getSettingsDao().getCachedVideos(page)
                                .b(new io.reactivex.c.f<List<VideoItem>, RemotePlaylistPage>() {
                                    @Override
                                    public RemotePlaylistPage a(List<VideoItem> videos) throws Exception {
                                        if (videos.size() != page.videosInPage) {
                                            throw new RuntimeException("Cache missed");
                                        }
                                        page.videos = videos;
                                        return page;
                                    }
                                });
                    }
                })
                .a(fetchRemotePlaylistVideos(plid, pageToken)
                        .b(buildPlaylistVideos(plid, pageToken)));
    }
}
