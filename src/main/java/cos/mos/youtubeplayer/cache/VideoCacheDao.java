/*
 * Defines data access for local categories, used as playlists, and the video rows filed under
 * them; reads come back as RxJava Singles. The concrete methods build Category or
 * LocalPlaylistVideo objects and pass them to the abstract insert, update and delete methods. The
 * playlist-named methods near the end forward to the category methods. Cached video reads are
 * limited to entries fetched within the last day.
 */
package cos.mos.youtubeplayer.cache;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class VideoCacheDao {
    public Single<List<VideoItem>> getVideos(long localPlaylistId) {
        // Only videos fetched at or after the cutoff from oneDayAgoSeconds are wanted, so older
        // cache entries are excluded here.
        return getCachedVideos(localPlaylistId, YoutubeApiHelper.oneDayAgoSeconds());
    }

    public abstract Single<List<CategoryCount>> getCategoryCounts();

    public abstract Single<List<VideoItem>> getCachedVideos(
            long playlistId,
            long minFetchedAt
    );

    public abstract Single<List<LocalPlaylistVideo>> getItemsByCategory(long localPlaylistId);

    public abstract Single<List<String>> getVideoIds(long localPlaylistId);

    public abstract long insertCategory(Category category);

    public long insertByName(String name) {
        Category category = new Category();
        // The id is left null so the insert is given no explicit key.
        category.id = null;
        category.name = name;
        return insertCategory(category);
    }


    abstract void deleteCachedVideo(LocalPlaylistVideo video);

    public long insertItem(long playlistId, String videoId) {
        // Goes through LocalPlaylistVideo's own save rather than insertCachedVideo.
        return LocalPlaylistVideo
                .create(playlistId, videoId)
                .save();
    }

    public abstract long insertCachedVideo(LocalPlaylistVideo item);

    public abstract void insertItemRows(Collection<LocalPlaylistVideo> items);

    /**
     * Builds every row first and then makes one insertItemRows call, instead of one insert per id.
     */
    public void insertItems(long playlistId, List<String> videoIds) {
        List<LocalPlaylistVideo> items = new ArrayList<>(videoIds.size());
        for (String videoId : videoIds) {
            items.add(LocalPlaylistVideo.create(playlistId, videoId));
        }

        insertItemRows(items);
    }

    public abstract int updateItems(long playlistId, List<String> videoIds);

    public abstract void updateCategory(Category category);

    public abstract Single<List<Category>> getAllCategories();

    public abstract Single<List<String>> getAllCategoryNames();

    public abstract Single<Category> getCategory(long id);

    public abstract Single<Category> getCategoryByName(String name);

    /**
     * Creates categories with ids 0 and 1 and no names; getFavoriteVideoIds reads category 0.
     */
    public void insertDefaultCategories() {
        Category category = new Category();
        category.id = 0L;
        Category category2 = new Category();
        category2.id = 1L;
        insertCategory(category);
        insertCategory(category2);
    }

    // Recent's row Delete: removes the video's row from the category
    public void deleteItemRecord(long category, String videoId) {
        LocalPlaylistVideo record = new LocalPlaylistVideo();
        record.playlistId = category;
        record.videoId = videoId;
        deleteCachedVideo(record);
    }

    abstract public void deletePlaylist(Category c);

    // the names the list presenters use for the calls above
    public Single<List<Category>> getAllPlaylists() {
        return getAllCategories();
    }

    public Single<Category> getPlaylistByName(String name) {
        return getCategoryByName(name);
    }

    public Single<Category> findPlaylistByTitle(String title) {
        return getCategoryByName(title);
    }

    public Single<List<String>> getVideoIdsOfPlaylist(long playlistId) {
        return getVideoIds(playlistId);
    }

    public Single<List<String>> getFavoriteVideoIds() {
        return getVideoIds(0L);
    }

    public long addVideoToPlaylist(long playlistId, String videoId) {
        return insertItem(playlistId, videoId);
    }

    public void removeVideoFromPlaylist(long playlistId, String videoId) {
        // Same effect as deleteItemRecord, but the row is built through LocalPlaylistVideo.create.
        deleteCachedVideo(LocalPlaylistVideo.create(playlistId, videoId));
    }

    /**
     * Row shape returned by getCategoryCounts: a category, its name and how many videos it holds.
     */
    public static class CategoryCount {
        public String name;

        public Category category;

        public int count;
    }

}
