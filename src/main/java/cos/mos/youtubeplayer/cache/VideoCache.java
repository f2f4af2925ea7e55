/*
 * Gets video metadata as RxJava Singles, either from the YouTube Data API or from the local cache,
 * and writes API results back into the cache. fetchVideosById asks the API for known ids in
 * batches, converts the results and saves them. fetchPlaylistPage runs a search, then tries to
 * serve that page's videos from the cache. If any are missing, a CacheMissException carries the
 * search response to onErrorResumeNext, which requests statistics, merges them with the search
 * snippets and saves the merged items. Network calls use execute(), so they block the thread the
 * Single is subscribed on.
 */
package cos.mos.youtubeplayer.cache;

import android.text.TextUtils;
import android.util.Log;

import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoCache {
    /**
     * Videos whose conversion fails are dropped, so the emitted list can be shorter than videoIds.
     */
    static Single<List<VideoItem>> fetchVideosById(final List<String> videoIds) {
        return Single.create(new io.reactivex.SingleOnSubscribe<List<com.google.api.services.youtube.model.Video>>() {
            @Override
            public void subscribe(SingleEmitter<List<com.google.api.services.youtube.model.Video>> e) throws Exception {
                final List<com.google.api.services.youtube.model.Video> result = new ArrayList<>(videoIds.size());

                // Request the videos in chunks of 50 ids
                for (int i = 0; i < videoIds.size(); i += 50) {
                    // With 120 ids this requests subList 0–50, then 50–100, then 100–120; Math.min
                    // keeps the last end within bounds. An empty list skips the loop and emits an
                    // empty list.
                    String ids = TextUtils.join(",", videoIds.subList(i, Math.min(videoIds.size(), i + 50)));
                    VideoListResponse response = YoutubeApiHelper.buildYouTubeService()
                            .videos()
                            .list("snippet,statistics")
                            .setId(ids)
                            .execute();

                    result.addAll(response.getItems());
                }

                // Emits only after every batch succeeds; an exception from execute leaves
                // subscribe, and Single.create turns it into onError.
                e.onSuccess(result);
            }
        }).map(toCachedVideosAndSave());
    }

    /**
     * Converts each Video with VideoItem.fromVideo, logs a DecodeException at info level with the
     * video id and skips that video, then saves the rest synchronously through the database
     * singleton's videoLoader.
     */
    private static Function<List<com.google.api.services.youtube.model.Video>, List<VideoItem>> toCachedVideosAndSave() {
        return new Function<List<com.google.api.services.youtube.model.Video>, List<VideoItem>>() {
            @Override
            public List<VideoItem> apply(List<com.google.api.services.youtube.model.Video> videos) throws Exception {
                List<VideoItem> videoItems = new ArrayList<>(videos.size());
                for (com.google.api.services.youtube.model.Video video : videos) {
                    try {
                        videoItems.add(VideoItem.fromVideo(video));
                    } catch (YoutubeApiHelper.DecodeException err) {
                        Log.i("SaveVideoCache", video.getId(), err);
                    }
                }

                AppDatabase.getInstance().videoLoader().save(videoItems);
                return videoItems;
            }
        };
    }

    /**
     * Keeps only search items of kind "youtube#video" and makes one statistics request without the
     * 50-id batching of fetchVideosById. Its only caller requests pages of at most 50 results.
     */
    private static Single<AbstractMap.SimpleEntry<String, List<VideoItem>>> fetchStatistics(final SearchListResponse response) {
        return Single.create(new io.reactivex.SingleOnSubscribe<AbstractMap.SimpleEntry<SearchListResponse, VideoListResponse>>() {
            @Override
            public void subscribe(SingleEmitter<AbstractMap.SimpleEntry<SearchListResponse, VideoListResponse>> e) throws Exception {
                List<String> videoIds = new ArrayList<>(response.getItems().size());
                for (SearchResult item : response.getItems()) {
                    if (item.getId().getKind().equals("youtube#video")) {
                        videoIds.add(item.getId().getVideoId());
                    }
                }

                String ids = TextUtils.join(",", videoIds);
                VideoListResponse items = YoutubeApiHelper.buildYouTubeService().videos()
                        .list("statistics")
                        .setId(ids)
                        .execute();

                // Pairs the original search response with the statistics so mergeAndCache can use
                // the snippets from one and the counts from the other.
                e.onSuccess(new AbstractMap.SimpleEntry<>(response, items));
            }
        }).map(mergeAndCache());
    }


    /**
     * The playlist id is passed as the search text through setQ, not as a playlist filter. The
     * emitted entry's key is the next page token and its value is the page's videos.
     */
    public static Single<AbstractMap.SimpleEntry<String, List<VideoItem>>> fetchPlaylistPage(final String playlistId, final String pageToken) {
        return Single.create(new io.reactivex.SingleOnSubscribe<SearchListResponse>() {
            @Override
            public void subscribe(SingleEmitter<SearchListResponse> e) throws Exception {
                e.onSuccess(YoutubeApiHelper.buildYouTubeService()
                        .search()
                        .list("snippet")
                        .setMaxResults(50L)
                        .setPageToken(pageToken)
                        .setQ(playlistId)
                        .execute());
            }
        }).flatMap(loadFromCache())
                .onErrorResumeNext(new Function<Throwable, SingleSource<AbstractMap.SimpleEntry<String, List<VideoItem>>>>() {
                    @Override
                    public SingleSource<AbstractMap.SimpleEntry<String, List<VideoItem>>> apply(Throwable throwable) throws Exception {
                        // Fall back to the API when the cache lacks some of the videos
                        if (throwable instanceof CacheMissException) {
                            return fetchStatistics(((CacheMissException) throwable).getResponse());
                        } else {
                            // Errors other than a cache miss are rethrown; Exceptions.propagate
                            // wraps checked exceptions in a RuntimeException, so the Single still
                            // fails.
                            throw Exceptions.propagate(throwable);
                        }
                    }
                });
    }

    /**
     * A cache hit emits from the database alone with no statistics request; only the search call
     * has reached the network.
     */
    private static Function<SearchListResponse, SingleSource<AbstractMap.SimpleEntry<String, List<VideoItem>>>> loadFromCache() {
        return new Function<SearchListResponse, SingleSource<AbstractMap.SimpleEntry<String, List<VideoItem>>>>() {
            @Override
            public SingleSource<AbstractMap.SimpleEntry<String, List<VideoItem>>> apply(final SearchListResponse response) throws Exception {
                List<String> ids = new ArrayList<>(response.getItems().size());
                for (SearchResult item : response.getItems()) {
                    if (item.getId().getKind().equals("youtube#video")) {
                        ids.add(item.getId().getVideoId());
                    }
                }

                return AppDatabase.getInstance().videoLoader().loadCached(ids)
                        .map(new Function<List<VideoItem>, AbstractMap.SimpleEntry<String, List<VideoItem>>>() {
                            @Override
                            public AbstractMap.SimpleEntry<String, List<VideoItem>> apply(List<VideoItem> cachedVideos) throws Exception {
                                // A miss is detected by count alone: 10 video ids with 9 cached
                                // rows throws, and the search response goes with it so the
                                // fallback can reuse it without searching again.
                                if (cachedVideos.size() < ids.size()) {
                                    throw new CacheMissException("Cache missed", response);
                                }
                                // the cache keeps no order: follow the search result
                                java.util.Collections.sort(cachedVideos, new java.util.Comparator<VideoItem>() {
                                    @Override
                                    public int compare(VideoItem a, VideoItem b) {
                                        // Sorts by each id's position in the search page. For ids
                                        // [x,y,z] and cached rows [z,x,y], the positions are
                                        // 2,0,1, which sorts to x,y,z; indexOf is linear, which is
                                        // acceptable for pages of at most 50.
                                        return ids.indexOf(a.videoId) - ids.indexOf(b.videoId);
                                    }
                                });

                                return new AbstractMap.SimpleEntry<>(response.getNextPageToken(), cachedVideos);
                            }
                        });
            }
        };
    }

    /**
     * Walks the search items in their own order, so the output keeps search order. Items with no
     * matching statistics are skipped, and items whose conversion fails are logged and skipped;
     * the survivors are saved before being emitted with the next page token.
     */
    private static Function<AbstractMap.SimpleEntry<SearchListResponse, VideoListResponse>, AbstractMap.SimpleEntry<String, List<VideoItem>>> mergeAndCache() {
        return new Function<AbstractMap.SimpleEntry<SearchListResponse, VideoListResponse>, AbstractMap.SimpleEntry<String, List<VideoItem>>>() {
            @Override
            public AbstractMap.SimpleEntry<String, List<VideoItem>> apply(AbstractMap.SimpleEntry<SearchListResponse, VideoListResponse> entry) throws Exception {
                SearchListResponse response = entry.getKey();
                VideoListResponse items = entry.getValue();
                // If the statistics response repeats an id, the last entry wins.
                HashMap<String, com.google.api.services.youtube.model.Video> idToVideo = new HashMap<>(items.getItems().size());
                for (com.google.api.services.youtube.model.Video video : items.getItems()) {
                    idToVideo.put(video.getId(), video);
                }

                List<VideoItem> videoItems = new ArrayList<>(items.getItems().size());
                for (SearchResult item : response.getItems()) {
                    com.google.api.services.youtube.model.Video video = idToVideo.get(item.getId().getVideoId());
                    if (video != null) {
                        try {
                            videoItems.add(VideoItem.fromSearchItem(video, item));
                        } catch (YoutubeApiHelper.DecodeException err) {
                            Log.i("SaveVideoCache", video.getId(), err);
                        }
                    }
                }

                AppDatabase.getInstance().videoLoader().save(videoItems);
                return new AbstractMap.SimpleEntry<>(response.getNextPageToken(), videoItems);
            }
        };
    }

    /**
     * Carries the search response from the cache lookup to the error handler; it is a
     * RuntimeException, so it can be thrown from inside the map function.
     */
    private static class CacheMissException extends RuntimeException {
        private SearchListResponse response;

        CacheMissException(String message, SearchListResponse response) {
            super(message);
            this.response = response;
        }

        public SearchListResponse getResponse() {
            return response;
        }
    }
}
