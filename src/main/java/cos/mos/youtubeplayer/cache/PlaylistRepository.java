/*
 * Reactive helpers that combine VideoCacheDao reads and writes, plus a network fetch through
 * VideoCache, into Singles. The playlist-details path zips cached video details with the
 * playlist's ordered id list. When any id lacks details, it refetches and merges before restoring
 * the list's order. The write helpers run their database work inside Single.create, so it happens
 * only on subscription, on the subscriber's thread, and exceptions thrown there reach the
 * subscriber as errors.
 */
package cos.mos.youtubeplayer.cache;

import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PlaylistRepository {

    /**
     * Emits the playlist's videos with full details, refetching from the network when the cache
     * lacks details for any listed id.
     */
    public static Single<List<VideoItem>> getPlaylistVideoDetails(final long categoryId) {
        Single<List<VideoItem>> videosSubscription = AppDatabase.getInstance().getVideoCacheDao().getVideos(categoryId);
        Single<List<String>> idsSubscription = AppDatabase.getInstance().getVideoCacheDao().getVideoIds(categoryId);

        // zipWith waits for both Singles and pairs their results; if either fails, the whole chain
        // fails.
        return videosSubscription
                .zipWith(idsSubscription, new io.reactivex.functions.BiFunction<List<VideoItem>, List<String>,
                        AbstractMap.SimpleEntry<List<VideoItem>, List<String>>>() {
                    @Override
                    public AbstractMap.SimpleEntry<List<VideoItem>, List<String>>
                    apply(List<VideoItem> videoItems, List<String> strings) throws Exception {
                        return new AbstractMap.SimpleEntry<>(videoItems, strings);
                    }
                })
                .flatMap(new io.reactivex.functions.Function<AbstractMap.SimpleEntry<List<VideoItem>, List<String>>,
                        SingleSource<List<VideoItem>>>() {
                    @Override
                    public SingleSource<List<VideoItem>>
                    apply(final AbstractMap.SimpleEntry<List<VideoItem>, List<String>> ids) throws Exception {
                        final List<VideoItem> cachedVideos = ids.getKey();
                        final List<String> cachedIds = ids.getValue();

                        // Holds the ids that already have cached details, for fast lookups by
                        // removeAll.
                        HashSet<String> videoIdSet = new HashSet<>(cachedVideos.size());
                        for (VideoItem item : cachedVideos) {
                            videoIdSet.add(item.videoId);
                        }
                        // diff keeps the playlist ids that have no cached details; removeAll drops
                        // every copy of each id present in the set.
                        ArrayList<String> diff = new ArrayList<>(cachedIds);
                        diff.removeAll(videoIdSet);

                        // Nothing is missing, so the cached list is emitted as it came from
                        // getVideos, without reordering it to the id list.
                        if (diff.isEmpty()) {
                            return Single.just(ids.getKey());
                        } else {
                            // Refetches the whole id list, not only the missing ids in diff.
                            return VideoCache.fetchVideosById(cachedIds)
                                    .map(new io.reactivex.functions.Function<List<VideoItem>, List<VideoItem>>() {
                                        @Override
                                        public List<VideoItem> apply(List<VideoItem> freshVideos) throws Exception {
                                            // Cached items are added after the fresh ones, so for
                                            // an id present in both, the later put keeps the
                                            // cached item. For example, with ids [a, b, c] and a
                                            // and c cached, the output is [cached a, fresh b,
                                            // cached c].
                                            freshVideos.addAll(ids.getKey());
                                            HashMap<String, VideoItem> idMap = new HashMap<>(freshVideos.size());
                                            for (VideoItem item : freshVideos) {
                                                idMap.put(item.videoId, item);
                                            }

                                            List<VideoItem> output = new ArrayList<>(cachedIds.size());
                                            // The output follows the playlist's id order; an id
                                            // found neither fresh nor cached is skipped, and an id
                                            // listed twice appears twice.
                                            for (String itemId : cachedIds) {
                                                VideoItem item = idMap.get(itemId);
                                                if (item == null) continue;
                                                output.add(item);
                                            }
                                            return output;
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Emits the playlist for a title: insertByName runs on subscription, and the id it returns is
     * then looked up with getCategory.
     */
    public static Single<Category> getPlaylistByTitle(
            final String title) {
        return Single.create(new SingleOnSubscribe<Long>() {
            @Override
            public void subscribe(SingleEmitter<Long> source) throws Exception {
                source.onSuccess(AppDatabase.getInstance().getVideoCacheDao().insertByName(title));
            }
        }).flatMap(new io.reactivex.functions.Function<Long, SingleSource<Category>>() {
            @Override
            public SingleSource<Category> apply(Long rowId) throws Exception {
                return AppDatabase.getInstance().getVideoCacheDao().getCategory(rowId);
            }
        });
    }

    /**
     * Links the given video ids to the category on subscription and then emits the same category
     * object, unchanged.
     */
    public static Single<Category> addVideosToPlaylist(
            final Category category, final List<String> videoIds) {
        return Single.create(new SingleOnSubscribe<Category>() {
            @Override
            public void subscribe(SingleEmitter<Category> source) throws Exception {
                AppDatabase.getInstance().getVideoCacheDao().insertItems(category.id, videoIds);

                source.onSuccess(category);
            }
        });
    }

}
