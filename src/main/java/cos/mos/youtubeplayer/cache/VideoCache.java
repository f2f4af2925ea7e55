package cos.mos.youtubeplayer.cache;

import android.text.TextUtils;
import android.util.Log;

import com.google.a.b.a.a.ac;
import com.google.a.b.a.a.r;
import com.google.a.b.a.a.s;

import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.u;
import io.reactivex.v;
import io.reactivex.y;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoCache {
    static u<List<VideoItem>> fetchVideosById(final List<String> videoIds) {
        return u.a(new io.reactivex.x<List<com.google.a.b.a.a.x>>() {
            @Override
            public void a(v<List<com.google.a.b.a.a.x>> e) throws Exception {
                final List<com.google.a.b.a.a.x> result = new ArrayList<>(videoIds.size());

                // Request the videos in chunks of 50 ids
                for (int i = 0; i < videoIds.size(); i += 50) {
                    String ids = TextUtils.join(",", videoIds.subList(i, Math.min(videoIds.size(), i + 50)));
                    ac response = YoutubeApiHelper.buildYouTubeService()
                            .k()
                            .a("snippet,statistics")
                            .a(ids)
                            .f();

                    result.addAll(response.a());
                }

                e.a(result);
            }
        }).b(toCachedVideosAndSave());
    }

    private static Function<List<com.google.a.b.a.a.x>, List<VideoItem>> toCachedVideosAndSave() {
        return new Function<List<com.google.a.b.a.a.x>, List<VideoItem>>() {
            @Override
            public List<VideoItem> apply(List<com.google.a.b.a.a.x> videos) throws Exception {
                List<VideoItem> videoItems = new ArrayList<>(videos.size());
                for (com.google.a.b.a.a.x video : videos) {
                    try {
                        videoItems.add(VideoItem.fromVideo(video));
                    } catch (YoutubeApiHelper.DecodeException err) {
                        Log.i("SaveVideoCache", video.a(), err);
                    }
                }

                AppDatabase.getInstance().videoLoader().save(videoItems);
                return videoItems;
            }
        };
    }

    private static u<AbstractMap.SimpleEntry<String, List<VideoItem>>> fetchStatistics(final r response) {
        return u.a(new io.reactivex.x<AbstractMap.SimpleEntry<r, ac>>() {
            @Override
            public void a(v<AbstractMap.SimpleEntry<r, ac>> e) throws Exception {
                List<String> videoIds = new ArrayList<>(response.a().size());
                for (s item : response.a()) {
                    if (item.a().a().equals("youtube#video")) {
                        videoIds.add(item.a().e());
                    }
                }

                String ids = TextUtils.join(",", videoIds);
                ac items = YoutubeApiHelper.buildYouTubeService().k()
                        .a("statistics")
                        .a(ids)
                        .f();

                e.a(new AbstractMap.SimpleEntry<>(response, items));
            }
        }).b(mergeAndCache());
    }


    public static u<AbstractMap.SimpleEntry<String, List<VideoItem>>> fetchPlaylistPage(final String playlistId, final String pageToken) {
        return u.a(new io.reactivex.x<r>() {
            @Override
            public void a(v<r> e) throws Exception {
                e.a(YoutubeApiHelper.buildYouTubeService()
                        .j()
                        .a("snippet")
                        .a(50L)
                        .a(pageToken)
                        .b(playlistId)
                        .f());
            }
        }).a(loadFromCache())
                .d(new Function<Throwable, y<AbstractMap.SimpleEntry<String, List<VideoItem>>>>() {
                    @Override
                    public y<AbstractMap.SimpleEntry<String, List<VideoItem>>> apply(Throwable throwable) throws Exception {
                        // Fall back to the API when the cache lacks some of the videos
                        if (throwable instanceof CacheMissException) {
                            return fetchStatistics(((CacheMissException) throwable).getResponse());
                        } else {
                            throw Exceptions.propagate(throwable);
                        }
                    }
                });
    }

    private static Function<r, y<AbstractMap.SimpleEntry<String, List<VideoItem>>>> loadFromCache() {
        return new Function<r, y<AbstractMap.SimpleEntry<String, List<VideoItem>>>>() {
            @Override
            public y<AbstractMap.SimpleEntry<String, List<VideoItem>>> apply(final r response) throws Exception {
                List<String> ids = new ArrayList<>(response.a().size());
                for (s item : response.a()) {
                    if (item.a().a().equals("youtube#video")) {
                        ids.add(item.a().e());
                    }
                }

                return AppDatabase.getInstance().videoLoader().loadCached(ids)
                        .b(new Function<List<VideoItem>, AbstractMap.SimpleEntry<String, List<VideoItem>>>() {
                            @Override
                            public AbstractMap.SimpleEntry<String, List<VideoItem>> apply(List<VideoItem> cachedVideos) throws Exception {
                                if (cachedVideos.size() < ids.size()) {
                                    throw new CacheMissException("Cache missed", response);
                                }

                                return new AbstractMap.SimpleEntry<>(response.e(), cachedVideos);
                            }
                        });
            }
        };
    }

    private static Function<AbstractMap.SimpleEntry<r, ac>, AbstractMap.SimpleEntry<String, List<VideoItem>>> mergeAndCache() {
        return new Function<AbstractMap.SimpleEntry<r, ac>, AbstractMap.SimpleEntry<String, List<VideoItem>>>() {
            @Override
            public AbstractMap.SimpleEntry<String, List<VideoItem>> apply(AbstractMap.SimpleEntry<r, ac> entry) throws Exception {
                r response = entry.getKey();
                ac items = entry.getValue();
                HashMap<String, com.google.a.b.a.a.x> idToVideo = new HashMap<>(items.a().size());
                for (com.google.a.b.a.a.x video : items.a()) {
                    idToVideo.put(video.a(), video);
                }

                List<VideoItem> videoItems = new ArrayList<>(items.a().size());
                for (s item : response.a()) {
                    com.google.a.b.a.a.x video = idToVideo.get(item.a().e());
                    if (video != null) {
                        videoItems.add(VideoItem.fromPlaylistItem(video, item));
                    }
                }

                AppDatabase.getInstance().videoLoader().save(videoItems);
                return new AbstractMap.SimpleEntry<>(response.e(), videoItems);
            }
        };
    }

    private static class CacheMissException extends RuntimeException {
        private r response;

        CacheMissException(String message, r response) {
            super(message);
            this.response = response;
        }

        public r getResponse() {
            return response;
        }
    }
}
