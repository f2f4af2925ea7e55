package cos.mos.youtubeplayer.cache;

import io.reactivex.u;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class VideoCacheDao {
    public u<List<VideoItem>> getVideos(long localPlaylistId) {
        return getCachedVideos(localPlaylistId, YoutubeApiHelper.oneDayAgoSeconds());
    }

    public abstract u<List<CategoryCount>> getCategoryCounts();

    public abstract u<List<VideoItem>> getCachedVideos(
            long playlistId,
            long minFetchedAt
    );

    public abstract u<List<LocalPlaylistVideo>> getItemsByCategory(long localPlaylistId);

    public abstract u<List<String>> getVideoIds(long localPlaylistId);

    public abstract long insertCategory(Category category);

    public long insertByName(String name) {
        Category category = new Category();
        category.id = null;
        category.name = name;
        return insertCategory(category);
    }


    abstract void writeItem(LocalPlaylistVideo video);

    public long insertItem(long playlistId, String videoId) {
        return LocalPlaylistVideo
                .create(playlistId, videoId)
                .save();
    }

    public abstract long insertItemRow(LocalPlaylistVideo item);

    public abstract void insertItemRows(Collection<LocalPlaylistVideo> items);

    public void insertItems(long playlistId, List<String> videoIds) {
        List<LocalPlaylistVideo> items = new ArrayList<>(videoIds.size());
        for (String videoId : videoIds) {
            items.add(LocalPlaylistVideo.create(playlistId, videoId));
        }

        insertItemRows(items);
    }

    public abstract int updateItems(long playlistId, List<String> videoIds);

    public abstract void updateCategory(Category category);

    public abstract u<List<Category>> getAllCategories();

    public abstract u<List<String>> getAllCategoryNames();

    public abstract u<Category> getCategory(long id);

    public abstract u<Category> getCategoryByName(String name);

    public void insertDefaultCategories() {
        Category category = new Category();
        category.id = 0L;
        Category category2 = new Category();
        category2.id = 1L;
        insertCategory(category);
        insertCategory(category2);
    }

    public void insertItemRecord(long category, String videoId) {
        LocalPlaylistVideo record = new LocalPlaylistVideo();
        record.playlistId = category;
        record.videoId = videoId;
        writeItem(record);
    }

    abstract public void deleteCategory(Category c);

    public static class CategoryCount {
        public String name;

        public Category category;

        public int count;
    }

}
