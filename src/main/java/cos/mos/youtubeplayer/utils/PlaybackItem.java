/*
 * Carries one playback entry (its source, cached flag, video id, title, thumbnail url, count and
 * timestamp) across Android Parcels and exposes it only through getters. writeToParcel and the
 * Parcel constructor must keep the same field order: ints for source and cached, then the
 * timestamp, three strings and the count.
 */
package cos.mos.youtubeplayer.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackItem implements Parcelable {
    public static final Creator<PlaybackItem> CREATOR = new Creator<PlaybackItem>() {
        @Override
        public PlaybackItem createFromParcel(Parcel in) {
            return new PlaybackItem(in);
        }

        @Override
        public PlaybackItem[] newArray(int size) {
            return new PlaybackItem[size];
        }
    };
    private Source source;
    private boolean cached;
    private String videoId;
    private String title;
    private String thumbnailUrl;
    private int count;
    private long timestamp;

    protected PlaybackItem(Parcel in) {
        // LOCAL is stored as 1 and anything else as 0, so reading maps every value but 1 to
        // REMOTE; a null source that was written out comes back as REMOTE.
        source = in.readInt() == 1 ? Source.LOCAL : Source.REMOTE;
        cached = in.readInt() == 1;
        timestamp = in.readLong();
        title = in.readString();
        thumbnailUrl = in.readString();
        videoId = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(source == Source.LOCAL ? 1 : 0);
        dest.writeInt(cached ? 1 : 0);
        dest.writeLong(timestamp);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoId);
        dest.writeInt(count);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public Source getSource() {
        return source;
    }

    public int getCount() {
        return count;
    }

    public boolean isCached() {
        return cached;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    public enum Source {
        LOCAL,
        REMOTE
    }
}
