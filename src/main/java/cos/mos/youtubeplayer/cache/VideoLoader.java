/*
 * Base for loaders that fetch video items by id with a cache age cutoff and save them; loadCached
 * passes a cutoff of one day ago.
 */
package cos.mos.youtubeplayer.cache;

import java.util.List;

public abstract class VideoLoader {

    io.reactivex.Single<List<VideoItem>> loadCached(List<String> videoIds) {
        return fetch(videoIds, YoutubeApiHelper.oneDayAgoSeconds());
    }

    abstract io.reactivex.Single<List<VideoItem>> fetch(List<String> videoIds, long cacheLimit);

    abstract void save(List<VideoItem> videos);
}
