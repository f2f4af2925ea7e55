package cos.mos.youtubeplayer.cache;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItem implements Parcelable {
    public long fetchedAt;
    public String title;
    public String thumbnailUrl;
    public String channelTitle;
    public String videoId;
    public long viewCount;

    VideoItem() {
    }

    protected VideoItem(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        channelTitle = in.readString();
        viewCount = in.readLong();
        fetchedAt = in.readLong();
    }

    static VideoItem fromVideo(com.google.a.b.a.a.x video) throws YoutubeApiHelper.DecodeException {
        VideoItem item = new VideoItem();

        if (video.e().a() == null) {
            throw new YoutubeApiHelper.DecodeException("Video don't have a Thumbnails.");
        }
        item.videoId = video.a();
        item.title = video.e().e();
        item.thumbnailUrl = YoutubeApiHelper.getBestThumbnail(video.e().a());
        item.fetchedAt = YoutubeApiHelper.currentTimeSeconds();
        item.viewCount = video.f().a().longValue();
        return item;
    }

    static VideoItem fromSearchItem(com.google.a.b.a.a.x video, com.google.a.b.a.a.g searchResult) throws YoutubeApiHelper.DecodeException {
        VideoItem item = new VideoItem();

        if (!searchResult.a().e().a().equals("youtube#video")) {
            throw new YoutubeApiHelper.DecodeException("Not a video.");
        }
        if (searchResult.a().f() == null) {
            throw new YoutubeApiHelper.DecodeException("Video don't have a Thumbnails.");
        }
        item.videoId = searchResult.a().e().e();
        item.title = searchResult.a().g();
        item.thumbnailUrl = YoutubeApiHelper.getBestThumbnail(searchResult.a().f());
        item.channelTitle = YoutubeApiHelper.getLargeThumbnail(searchResult.a().f());
        item.viewCount = video.f().a().longValue();
        item.fetchedAt= YoutubeApiHelper.currentTimeSeconds();
        return item;
    }

    static VideoItem fromPlaylistItem(com.google.a.b.a.a.x video, com.google.a.b.a.a.s playlistItem) {
        VideoItem item = new VideoItem();
        if (!playlistItem.a().a().equals("youtube#video")) {
            throw new YoutubeApiHelper.DecodeException("Not a video.");
        }
        if (playlistItem.e().a() == null) {
            throw new YoutubeApiHelper.DecodeException("Video don't have a Thumbnails.");
        }
        item.videoId = video.a();
        item.title = playlistItem.e().e();
        item.thumbnailUrl = YoutubeApiHelper.getBestThumbnail(playlistItem.e().a());
        item.fetchedAt = YoutubeApiHelper.currentTimeSeconds();
        item.viewCount = video.f().a().longValue();
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(videoId);
        parcel.writeString(title);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(channelTitle);
        parcel.writeLong(viewCount);
        parcel.writeLong(fetchedAt);
    }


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
