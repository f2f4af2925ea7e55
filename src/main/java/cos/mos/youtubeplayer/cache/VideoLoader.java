package cos.mos.youtubeplayer.cache;

import java.util.List;

public abstract class VideoLoader {

    io.reactivex.u<List<VideoItem>> load(List<String> videoIds) {
        return fetch(videoIds, YoutubeApiHelper.oneDayAgoSeconds());
    }

    abstract io.reactivex.u<List<VideoItem>> fetch(List<String> videoIds, long cacheLimit);

    abstract void save(List<VideoItem> videos);
}
