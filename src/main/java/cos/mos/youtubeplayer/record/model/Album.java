/*
 * Groups music files from the MediaStore media table into one Album per containing directory,
 * counts the songs in each, and sorts the result by directory name. Only paths that pass
 * Song.musicFilePattern are counted, and the observe method defers the grouping into a callback.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package cos.mos.youtubeplayer.record.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Album implements Parcelable {
    public String folderName;
    public String folderPath;
    public int songCount;

    static String[] dataProjection = {
            MediaStore.Audio.Media.DATA
    };

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    /**
     * Despite the parameter name, callers pass the directory, so folderName is its last path
     * segment and folderPath is its absolute path.
     */
    private Album(File songFile) {
        this.folderName = songFile.getName();
        this.folderPath = songFile.getAbsolutePath();
    }

    protected Album(Parcel in) {
        this.folderName = in.readString();
        this.folderPath = in.readString();
        this.songCount = in.readInt();
    }

    public static List<Album> loadFolders(Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                dataProjection,
                AudioColumns.IS_MUSIC + " = 1",
                null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        List<Album> folders = new ArrayList<>();
        if (cursor == null)
            throw new RuntimeException("Query returns null");

        try {
            // Keyed by parent path so each directory yields exactly one Album, which is also
            // appended to folders in first-seen order.
            Map<String, Album> path2Album = new HashMap<String, Album>();
            int dataIndex = cursor.getColumnIndexOrThrow(AudioColumns.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Files whose names fail the extension pattern are skipped and never create a
                // folder entry.
                if (!Song.musicFilePattern.matcher(path).find()) {
                    continue;
                }
                File file = new File(path);
                String parentPath = file.getParent();
                Album folder = path2Album.get(parentPath);
                if (folder == null) {
                    folder = new Album(file.getParentFile());
                    folder.songCount = 0;
                    folders.add(folder);
                    path2Album.put(parentPath, folder);
                }
                // Example: /m/a/1.mp3, /m/a/2.m4a and /m/b/3.wav give folder a with 2 songs and
                // folder b with 1; /m/b/x.ogg adds nothing.
                ++folder.songCount;
            }

            // String compareTo orders by character code, so "Zed" sorts before "abc". The sort is
            // stable, so folders with equal names keep their first-seen order.
            Collections.sort(folders, new Comparator<Album>() {
                @Override
                public int compare(Album o1, Album o2) {
                    return o1.folderName.compareTo(o2.folderName);
                }
            });
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return folders;
    }

    public static Single<List<Album>> observeFolders(final Context context) {
        return Single.create(new SingleOnSubscribe<List<Album>>() {
            @Override
            public void subscribe(SingleEmitter<List<Album>> emitter) throws Exception {
                emitter.onSuccess(loadFolders(context));
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.folderName);
        dest.writeString(this.folderPath);
        dest.writeInt(this.songCount);
    }
}
