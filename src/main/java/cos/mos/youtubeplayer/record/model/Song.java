/*
 * Loads audio rows flagged IS_MUSIC from the MediaStore media table into Song objects, with
 * variants that narrow the query by artist id, path prefix or title substring. Every variant hands
 * its cursor to readTracks, or an equivalent loop, which builds one Song per row and closes the
 * cursor. The observe methods wrap each load in a callback so the query runs only when that
 * callback runs. musicFilePattern is shared with Artist and Album so all three agree on which
 * files count as music.
 */
package cos.mos.youtubeplayer.record.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class Song implements Parcelable {
    /**
     * Matches a path ending in a dot and one of the listed extensions. With the $ anchor and find,
     * "a.mp3" matches while "a.mp3.bak" does not, and matching is case-sensitive, so "a.MP3"
     * fails.
     */
    static final Pattern musicFilePattern = Pattern.compile("\\.(?:mp3|wav|aiff|aif|aifc|aac|m4a)$");

    public long id;
    public String title;
    public String artist;
    public String album;
    public long albumId;
    public String path;

    /**
     * Every column the cursor constructor requires; dropping one makes getColumnIndexOrThrow throw
     * IllegalArgumentException on the first row.
     */
    private static final String[] trackProjection = {
            AudioColumns._ID,
            AudioColumns.TITLE,
            AudioColumns.ARTIST,
            AudioColumns.ALBUM,
            AudioColumns.DATA,
            AudioColumns.ALBUM_ID,
    };

    /**
     * Filters in place through the iterator and returns the same list, so the list passed in must
     * support remove.
     */
    public static Function<List<Song>, List<Song>> musicFileFilter = new Function<List<Song>, List<Song>>() {
        @Override
        public List<Song> apply(List<Song> songs) throws Exception {
            for (Iterator<Song> iterator = songs.iterator(); iterator.hasNext(); ) {
                Song song = iterator.next();
                if (!musicFilePattern.matcher(song.path).find()) {
                    iterator.remove();
                }
            }
            return songs;
        }
    };

    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Field order must mirror writeToParcel exactly, with path read before albumId.
     */
    protected Song(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.path = in.readString();
        this.albumId = in.readLong();
    }

    /**
     * Appends albumId as the last path segment of the album art base URI, so albumId 42 yields a
     * URI ending in /42.
     */
    public Uri getAlbumArtUri() {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(sArtworkUri, albumId);
    }

    /**
     * Reads the current row only; callers position the cursor before each call.
     */
    private Song(Cursor cursor) {
        int idColumn = cursor.getColumnIndexOrThrow(AudioColumns._ID);
        int titleColumn = cursor.getColumnIndexOrThrow(AudioColumns.TITLE);
        int artistColumn = cursor.getColumnIndexOrThrow(AudioColumns.ARTIST);
        int albumColumn = cursor.getColumnIndexOrThrow(AudioColumns.ALBUM);
        int albumIdColumn = cursor.getColumnIndexOrThrow(AudioColumns.ALBUM_ID);
        int pathColumn = cursor.getColumnIndexOrThrow(AudioColumns.DATA);

        this.id = cursor.getLong(idColumn);
        this.title = cursor.getString(titleColumn);
        this.artist = cursor.getString(artistColumn);
        this.album = cursor.getString(albumColumn);
        this.path = cursor.getString(pathColumn);
        this.albumId = cursor.getLong(albumIdColumn);
    }

    public static List<Song> loadTracks(Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                trackProjection,
                AudioColumns.IS_MUSIC + " = 1",
                null,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        // A null cursor throws instead of yielding an empty list.
        if (cursor == null)
            throw new RuntimeException("Query of Media returns null");
        return readTracks(cursor);
    }

    /**
     * Takes ownership of the cursor and closes it in finally even if building a Song throws, so
     * callers must not touch the cursor afterwards.
     */
    private static List<Song> readTracks(Cursor cursor) {
        try {
            List<Song> songs = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor));
            }
            return songs;
        } finally {
            cursor.close();
        }
    }

    public static Single<List<Song>> observeTracks(final Context context) {
        return Single.create(new SingleOnSubscribe<List<Song>>() {
            @Override
            public void subscribe(SingleEmitter<List<Song>> emitter) throws Exception {
                emitter.onSuccess(loadTracks(context));
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.path);
        dest.writeLong(this.albumId);
    }

    public static List<Song> loadTracksByArtist(long artistId, Context context) {
        // The artist id is passed as a bound argument rather than spliced into the selection text.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                trackProjection,
                AudioColumns.IS_MUSIC + " = 1 AND " + AudioColumns.ARTIST_ID + " = ?",
                new String[]{Long.toString(artistId)},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        if (cursor == null)
            throw new RuntimeException("Query of Media returns null");
        return readTracks(cursor);
    }

    public static Single<List<Song>> observeTracksByArtist(final long artistId, final Context context) {
        return Single.create(new SingleOnSubscribe<List<Song>>() {
            @Override
            public void subscribe(SingleEmitter<List<Song>> emitter) throws Exception {
                emitter.onSuccess(loadTracksByArtist(artistId, context));
            }
        });
    }

    /**
     * Selects tracks whose DATA starts with the given path by appending a % wildcard, which lets a
     * directory path such as Album.folderPath pick out the files under it.
     */
    public static List<Song> loadTracksByPath(String path, Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                trackProjection,
                AudioColumns.IS_MUSIC + " = 1 AND " + AudioColumns.DATA + " LIKE ?",
                new String[]{path + "%"},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        if (cursor == null)
            throw new RuntimeException("Query of Media returns null");
        return readTracks(cursor);
    }

    public static Single<List<Song>> observeTracksByPath(final String path, final Context context) {
        return Single.create(new SingleOnSubscribe<List<Song>>() {
            @Override
            public void subscribe(SingleEmitter<List<Song>> emitter) throws Exception {
                emitter.onSuccess(loadTracksByPath(path, context));
            }
        });
    }

    /**
     * Defers queryTracksByTitle into the callback, like the other observe methods.
     */
    public static Single<List<Song>> observeTracksByTitle(final Context context, final String title) {
        return Single.create(new SingleOnSubscribe<List<Song>>() {
            @Override
            public void subscribe(SingleEmitter<List<Song>> emitter) throws Exception {
                emitter.onSuccess(queryTracksByTitle(context, title));
            }
        });
    }

    /**
     * Matches titles that contain the text anywhere, using surrounding % wildcards, and still
     * keeps only IS_MUSIC rows.
     */
    private static List<Song> queryTracksByTitle(Context context, String title) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    trackProjection,
                    AudioColumns.TITLE + " LIKE ? AND " + AudioColumns.IS_MUSIC + " = 1",
                    new String[]{ "%" + title + "%" },
                    MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

            List<Song> songs = new ArrayList<Song>(cursor.getCount());
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor));
            }
            return songs;
        } finally {
            // Closed in finally so the cursor is released on both success and exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
