package cos.mos.youtubeplayer.cache;

import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.u;
import io.reactivex.v;
import io.reactivex.x;
import io.reactivex.y;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PlaylistRepository {

    public static u<List<VideoItem>> getPlaylistVideoDetails(final long categoryId) {
        u<List<VideoItem>> videosSubscription = AppDatabase.getInstance().getRecordedItemDao().getVideos(categoryId);
        u<List<String>> idsSubscription = AppDatabase.getInstance().getRecordedItemDao().getVideoIds(categoryId);

        return videosSubscription
                .a(idsSubscription, new io.reactivex.c.b_2<List<VideoItem>, List<String>,
                        AbstractMap.SimpleEntry<List<VideoItem>, List<String>>>() {
                    @Override
                    public AbstractMap.SimpleEntry<List<VideoItem>, List<String>>
                    a(List<VideoItem> videoItems, List<String> strings) throws Exception {
                        return new AbstractMap.SimpleEntry<>(videoItems, strings);
                    }
                })
                .a(new io.reactivex.c.f<AbstractMap.SimpleEntry<List<VideoItem>, List<String>>,
                        y<List<VideoItem>>>() {
                    @Override
                    public y<List<VideoItem>>
                    a(final AbstractMap.SimpleEntry<List<VideoItem>, List<String>> ids) throws Exception {
                        final List<VideoItem> cachedVideos = ids.getKey();
                        final List<String> cachedIds = ids.getValue();

                        HashSet<String> videoIdSet = new HashSet<>(cachedVideos.size());
                        for (VideoItem item : cachedVideos) {
                            videoIdSet.add(item.videoId);
                        }
                        ArrayList<String> diff = new ArrayList<>(cachedIds);
                        diff.removeAll(videoIdSet);

                        if (diff.isEmpty()) {
                            return u.a(ids.getKey());
                        } else {
                            return VideoCache.fetchVideosById(cachedIds)
                                    .b(new io.reactivex.c.f<List<VideoItem>, List<VideoItem>>() {
                                        @Override
                                        public List<VideoItem> a(List<VideoItem> freshVideos) throws Exception {
                                            freshVideos.addAll(ids.getKey());
                                            HashMap<String, VideoItem> idMap = new HashMap<>(freshVideos.size());
                                            for (VideoItem item : freshVideos) {
                                                idMap.put(item.videoId, item);
                                            }

                                            List<VideoItem> output = new ArrayList<>(cachedIds.size());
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

    public static u<Category> getPlaylistByTitle(
            final String title) {
        return u.a(new x<Long>() {
            @Override
            public void a(v<Long> source) throws Exception {
                source.a(AppDatabase.getInstance().getRecordedItemDao().insertByName(title));
            }
        }).a(new io.reactivex.c.f<Long, y<Category>>() {
            @Override
            public y<Category> a(Long rowId) throws Exception {
                return AppDatabase.getInstance().getRecordedItemDao().getCategory(rowId);
            }
        });
    }

    public static u<Category> addVideosToPlaylist(
            final Category category, final List<String> videoIds) {
        return u.a(new x<Category>() {
            @Override
            public void a(v<Category> source) throws Exception {
                AppDatabase.getInstance().getRecordedItemDao().insertItems(category.id, videoIds);

                source.a(category);
            }
        });
    }

}
