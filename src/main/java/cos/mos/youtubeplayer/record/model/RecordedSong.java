/*
 * Describes one recorded track both as a database row and as a Parcelable that can ride inside
 * Intents. The Parcel constructor and writeToParcel move the same five fields in the same order,
 * so the two must change together. loadExistingSongs reads every row through the DAO and drops
 * rows whose file is gone, and two helpers format the timestamp and build an album art URI from
 * albumId.
 */
package cos.mos.youtubeplayer.record.model;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.Logger;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecordedSong implements Parcelable {
    public long id;

    public String path;
    public long albumId;
    public String name;
    public long timestamp;

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, path, albumId, name,
     * timestamp); any mismatch silently shifts values into the wrong fields.
     */
    protected RecordedSong(Parcel in) {
        id = in.readLong();
        path = in.readString();
        albumId = in.readLong();
        name = in.readString();
        timestamp = in.readLong();
    }

    /**
     * Stamps creation time in epoch milliseconds; rows read back from the database overwrite it
     * with the stored value.
     */
    public RecordedSong() {
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeLong(albumId);
        dest.writeString(name);
        dest.writeLong(timestamp);
    }

    public static final Creator<RecordedSong> CREATOR = new Creator<RecordedSong>() {
        @Override
        public RecordedSong createFromParcel(Parcel in) {
            return new RecordedSong(in);
        }

        @Override
        public RecordedSong[] newArray(int size) {
            return new RecordedSong[size];
        }
    };

    // Loads all recorded songs and drops those whose file no longer exists
    public static io.reactivex.Flowable<List<RecordedSong>> loadExistingSongs() {
        // The DAO's Flowable emits again whenever the table changes, so the filter below runs on
        // each fresh list.
        return AppDatabase.getInstance().getRecordedSongDao().getAll()
                .map(new io.reactivex.functions.Function<List<RecordedSong>, List<RecordedSong>>() {
                    @Override
                    public List<RecordedSong> apply(List<RecordedSong> recordedSongs) throws Exception {
                        Logger.debug("RecordedSong", "Before filter: " + recordedSongs.size());
                        // Removal goes through the iterator because removing inside a for-each
                        // loop would throw ConcurrentModificationException; the emitted list
                        // itself is shortened in place.
                        Iterator<RecordedSong> iterator = recordedSongs.iterator();
                        while (iterator.hasNext()) {
                            RecordedSong song = iterator.next();
                            if (!new File(song.path).exists()) {
                                iterator.remove();
                            }
                        }
                        Logger.debug("RecordedSong", "After filter: " + recordedSongs.size());
                        return recordedSongs;
                    }
                });
    }

    public String getFormattedTimestamp() {
        return DateFormat.getInstance().format(new Date(timestamp));
    }

    public Uri getAlbumArtUri() {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(sArtworkUri, this.albumId);
    }
}
