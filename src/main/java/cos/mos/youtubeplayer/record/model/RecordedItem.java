/*
 * Represents one recording: a vocal file and a background-music file plus song metadata, passed
 * between components as a Parcelable. observeAll reads every item through the app database's
 * recording history DAO and uses isAvailable to drop items whose files are gone. Identity is the
 * database id alone.
 */
package cos.mos.youtubeplayer.record.model;

import android.os.Parcel;
import android.os.Parcelable;

import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class RecordedItem implements Parcelable {
    public long id;
    public String vocalPath;
    public String bgmPath;
    public long timestamp;
    public String title;
    public String artist;
    public long albumId;

    public static final Parcelable.Creator<RecordedItem> CREATOR = new Parcelable.Creator<RecordedItem>() {
        @Override
        public RecordedItem createFromParcel(Parcel source) {
            return new RecordedItem(source);
        }

        @Override
        public RecordedItem[] newArray(int size) {
            return new RecordedItem[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected RecordedItem(Parcel in) {
        this.id = in.readLong();
        this.vocalPath = in.readString();
        this.bgmPath = in.readString();
        this.timestamp = in.readLong();
        this.title = in.readString();
        this.artist = in.readString();
        this.albumId = in.readLong();
    }

    /**
     * Used by RecordedItemDaoImpl, which fills the public fields directly.
     */
    public RecordedItem() {
    }

    public static Flowable<List<RecordedItem>> observeAll() {
        return AppDatabase.getInstance().getRecordedItemDao().observeItems()
        .map(new Function<List<RecordedItem>, List<RecordedItem>>() {
            @Override
            public List<RecordedItem> apply(List<RecordedItem> recordedItems) throws Exception {
                // Removes items in place from each list that passes through and returns the same
                // list.
                for (Iterator<RecordedItem> iterator = recordedItems.iterator(); iterator.hasNext(); ) {
                    RecordedItem item = iterator.next();
                    if (!item.isAvailable()) {
                        iterator.remove();
                    }
                }
                return recordedItems;
            }
        });
    }

    /**
     * True only when both files exist on disk, so a missing vocal or background file hides the
     * item.
     */
    public boolean isAvailable() {
        return (new File(bgmPath)).exists() && new File(vocalPath).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.vocalPath);
        dest.writeString(this.bgmPath);
        dest.writeLong(this.timestamp);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeLong(this.albumId);
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their ids match, even if their paths or titles differ.
        if (o instanceof RecordedItem) {
            return ((RecordedItem) o).id == id;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int so equal ids give equal hashes. For id 4294967298, the
        // high word 1 XOR the low word 2 gives 3.
        return (int) (id ^ (id >>> 32));
    }
}
