/*
 * Holds the fields of one video shown by the player and can be passed between Android components
 * as a Parcelable. Three factories build an item from YouTube Data API models. Each checks that
 * the source has thumbnails, and two of them also check that the source is a video, throwing
 * DecodeException otherwise. Each factory stamps fetchedAt with the current time in seconds. The
 * parcel constructor and writeToParcel must keep the same field order.
 */
package cos.mos.youtubeplayer.cache;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItem implements Parcelable {
    /**
     * Seconds value taken from YoutubeApiHelper.currentTimeSeconds when the item was built.
     */
    public long fetchedAt;
    public String title;
    public String thumbnailUrl;
    /**
     * Set only by fromPlaylistItem; it stays null for items built by the other factories.
     */
    public String largeThumbnailUrl;
    public String videoId;
    public long viewCount;

    /**
     * Package-private, so items are created only by the factories or by unparceling.
     */
    VideoItem() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected VideoItem(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        largeThumbnailUrl = in.readString();
        viewCount = in.readLong();
        fetchedAt = in.readLong();
    }

    /**
     * The video must carry statistics with a view count, because longValue is called on it
     * directly.
     */
    static VideoItem fromVideo(com.google.api.services.youtube.model.Video video) throws YoutubeApiHelper.DecodeException {
        VideoItem item = new VideoItem();

        if (video.getSnippet().getThumbnails() == null) {
            throw new YoutubeApiHelper.DecodeException("Video don't have a Thumbnails.");
        }
        item.videoId = video.getId();
        item.title = video.getSnippet().getTitle();
        item.thumbnailUrl = YoutubeApiHelper.getBestThumbnail(video.getSnippet().getThumbnails());
        item.fetchedAt = YoutubeApiHelper.currentTimeSeconds();
        item.viewCount = video.getStatistics().getViewCount().longValue();
        return item;
    }

    /**
     * Identity, title and thumbnails come from the playlist entry, and only the view count comes
     * from video. Entries whose resource kind is not "youtube#video" are rejected.
     */
    static VideoItem fromPlaylistItem(com.google.api.services.youtube.model.Video video, com.google.api.services.youtube.model.PlaylistItem playlistItem) throws YoutubeApiHelper.DecodeException {
        VideoItem item = new VideoItem();

        if (!playlistItem.getSnippet().getResourceId().getKind().equals("youtube#video")) {
            throw new YoutubeApiHelper.DecodeException("Not a video.");
        }
        if (playlistItem.getSnippet().getThumbnails() == null) {
            throw new YoutubeApiHelper.DecodeException("Video don't have a Thumbnails.");
        }
        item.videoId = playlistItem.getSnippet().getResourceId().getVideoId();
        item.title = playlistItem.getSnippet().getTitle();
        item.thumbnailUrl = YoutubeApiHelper.getBestThumbnail(playlistItem.getSnippet().getThumbnails());
        item.largeThumbnailUrl = YoutubeApiHelper.getLargeThumbnail(playlistItem.getSnippet().getThumbnails());
        item.viewCount = video.getStatistics().getViewCount().longValue();
        item.fetchedAt= YoutubeApiHelper.currentTimeSeconds();
        return item;
    }

    /**
     * Declares no throws clause yet throws DecodeException, which compiles only because that
     * exception is unchecked. The id is taken from video, not from the search result.
     */
    static VideoItem fromSearchItem(com.google.api.services.youtube.model.Video video, com.google.api.services.youtube.model.SearchResult searchResult) {
        VideoItem item = new VideoItem();
        if (!searchResult.getId().getKind().equals("youtube#video")) {
            throw new YoutubeApiHelper.DecodeException("Not a video.");
        }
        if (searchResult.getSnippet().getThumbnails() == null) {
            throw new YoutubeApiHelper.DecodeException("Video don't have a Thumbnails.");
        }
        item.videoId = video.getId();
        item.title = searchResult.getSnippet().getTitle();
        item.thumbnailUrl = YoutubeApiHelper.getBestThumbnail(searchResult.getSnippet().getThumbnails());
        item.fetchedAt = YoutubeApiHelper.currentTimeSeconds();
        item.viewCount = video.getStatistics().getViewCount().longValue();
        return item;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the contract read back by the Parcel constructor.
        parcel.writeString(videoId);
        parcel.writeString(title);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(largeThumbnailUrl);
        parcel.writeLong(viewCount);
        parcel.writeLong(fetchedAt);
    }


    /**
     * Parcelable requires this creator to rebuild items and arrays from a Parcel.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
