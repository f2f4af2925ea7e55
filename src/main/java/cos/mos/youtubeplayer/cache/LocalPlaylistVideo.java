/*
 * Link row tying a video id to a playlist: create stamps the current time in seconds, and save
 * writes the row through the app database's VideoCacheDao, returning its row id.
 */
package cos.mos.youtubeplayer.cache;

import cos.mos.youtubeplayer.utils.AppDatabase;

public class LocalPlaylistVideo {
    public String videoId;

    public long playlistId;

    public long timeStamp;

    public static LocalPlaylistVideo create(long playlistId, String videoId) {
        LocalPlaylistVideo entity = new LocalPlaylistVideo();
        entity.playlistId = playlistId;
        entity.videoId = videoId;
        entity.timeStamp = YoutubeApiHelper.currentTimeSeconds();
        return entity;
    }

    public long save() {
        return AppDatabase.getInstance().getVideoCacheDao().insertCachedVideo(this);
    }
}
