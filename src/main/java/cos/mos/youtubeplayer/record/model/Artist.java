/*
 * Builds Artist entries from the MediaStore artist table and carries them between components as
 * Parcelables. loadArtists and queryArtistsByName walk an artist cursor, and each row's
 * constructor runs a second query for that artist's album art, so N artists cost N+1 queries. The
 * observe methods defer those loads into callbacks. filterByMusicFiles is a separate pass: it
 * recounts tracks per artist from the media table using Song.musicFilePattern and drops artists
 * left with none.
 */
package cos.mos.youtubeplayer.record.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.AudioColumns;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Artist implements Parcelable {
    /**
     * Columns the cursor constructor reads. The constructor uses getColumnIndex rather than the
     * throwing variant, so every query that feeds it must request all three.
     */
    private static String[] artistProjection = {
            Artists._ID,
            ArtistColumns.ARTIST,
            ArtistColumns.NUMBER_OF_TRACKS,
    };

    public String name;
    public long artistId;
    public int trackCount;
    public String albumArt;

    /**
     * Only the album art column is needed by the per-artist album query in the constructor.
     */
    private static String[] albumArtProjection = {
            AlbumColumns.ALBUM_ART
    };

    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel source) {
            return new Artist(source);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    /**
     * Reads the row the cursor is already positioned on and never moves it, so callers drive
     * moveToNext. albumArt stays null when the artist has no albums or the sub-query returns null.
     */
    public Artist(Cursor cursor, Context context) {
        int artistColumn = cursor.getColumnIndex(ArtistColumns.ARTIST);
        int numberColumn = cursor.getColumnIndex(ArtistColumns.NUMBER_OF_TRACKS);
        int idColumn = cursor.getColumnIndex(Artists._ID);
        this.name = cursor.getString(artistColumn);
        this.trackCount = cursor.getInt(numberColumn);
        this.artistId = cursor.getLong(idColumn);

        Cursor data = null;
        try {
            // Queries this artist's albums sorted by the albums' default order, which decides
            // which album counts as first.
            data = context.getContentResolver().query(
                    MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                    albumArtProjection, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
            if (data != null && data.getCount() > 0) {
                // Album art is taken from the first album only.
                data.moveToFirst();
                albumArt = data.getString(data.getColumnIndex(AlbumColumns.ALBUM_ART));
            }
        } finally {
            // Closed in finally so the sub-cursor is released even when reading the art column
            // throws.
            if (data != null)
                data.close();
        }
    }

    /**
     * Reads name, trackCount, albumArt and artistId in exactly the order writeToParcel writes them; changing
     * one side without the other misaligns every field.
     */
    protected Artist(Parcel in) {
        this.name = in.readString();
        this.trackCount = in.readInt();
        this.albumArt = in.readString();
        this.artistId = in.readLong();
    }

    public static List<Artist> loadArtists(Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                artistProjection, null, null, Artists.DEFAULT_SORT_ORDER);
        // A null cursor is turned into an exception instead of an empty list.
        if (cursor == null)
            throw new RuntimeException("Query artists returns null.");
        try {
            List<Artist> artists = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext())
                artists.add(new Artist(cursor, context));
            return artists;
        } finally {
            // Closing in finally also covers a constructor that throws partway through the rows.
            cursor.close();
        }
    }

    /**
     * loadArtists runs inside the callback body, not here, so nothing is queried until that
     * callback is invoked. Any exception from the query leaves through a, which is declared to
     * throw.
     */
    public static Single<List<Artist>> observeArtists(final Context context) {
        return Single.create(new SingleOnSubscribe<List<Artist>>() {
            @Override
            public void subscribe(SingleEmitter<List<Artist>> emitter) throws Exception {
                List<Artist> data = loadArtists(context);
                emitter.onSuccess(data);
            }
        });
    }

    /**
     * Per-track columns for the recount: ARTIST_ID keys the counts and DATA is tested against the
     * file pattern.
     */
    private static String[] artistTrackProjection = {
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
    };

    /**
     * Remove empty artists.
     */
    public static Function<List<Artist>, List<Artist>>  filterByMusicFiles(final Context context) {
        // Mutates and returns the list it is given rather than a copy.
        return new Function<List<Artist>, List<Artist>>() {
            @Override
            public List<Artist> apply(List<Artist> originals) throws Exception {
                Cursor cursor = null;
                try {
                    // Maps artist id to the number of its IS_MUSIC tracks whose path ends in a
                    // listed extension; an absent key means zero.
                    Map<Long, Integer> artistTracks = new HashMap<>(originals.size());
                    cursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            artistTrackProjection,
                            AudioColumns.IS_MUSIC + " = 1",
                            null,
                            null);

                    int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    int idCol = cursor.getColumnIndexOrThrow(AudioColumns.ARTIST_ID);
                    cursor.getColumnIndexOrThrow(AudioColumns.ARTIST);
                    while (cursor.moveToNext()) {
                        String data = cursor.getString(dataCol);
                        long id = cursor.getLong(idCol);
                        // Example: an artist with rows a.mp3, b.flac and c.m4a counts 2. Matching
                        // is case-sensitive, so d.MP3 would not count.
                        if (Song.musicFilePattern.matcher(data).find()) {
                            Integer old = artistTracks.get(id);
                            if (old == null) {
                                old = 0;
                            }
                            artistTracks.put(id, old + 1);
                        }
                    }

                    // Removal goes through the iterator because removing through a standard list
                    // inside a for-each loop throws ConcurrentModificationException. The list
                    // passed in must support remove.
                    for (Iterator<Artist> iterator = originals.iterator(); iterator.hasNext(); ) {
                        Artist artist = iterator.next();
                        Integer v = artistTracks.get(artist.artistId);
                        if (v == null || v == 0) {
                            iterator.remove();
                        } else {
                            // The recount replaces the MediaStore NUMBER_OF_TRACKS value, so an
                            // artist reported with 3 tracks but only 2 matching files ends with
                            // trackCount 2.
                            artist.trackCount = v;
                        }
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return originals;
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the contract the Parcel constructor reads back.
        dest.writeString(this.name);
        dest.writeInt(this.trackCount);
        dest.writeString(this.albumArt);
        dest.writeLong(this.artistId);
    }

    /**
     * Matches artists whose name contains the given text anywhere by wrapping it in % wildcards;
     * for example "bea" becomes "%bea%".
     */
    public static List<Artist> queryArtistsByName(Context context, String name) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Artists.EXTERNAL_CONTENT_URI,
                    artistProjection,
                    ArtistColumns.ARTIST + " LIKE ?",
                    new String[]{"%" + name + "%"},
                    Artists.DEFAULT_SORT_ORDER);
            List<Artist> artists = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                artists.add(new Artist(cursor, context));
            }
            return artists;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same deferral as observeArtists: the name search runs only when the callback body runs.
     */
    public static Single<List<Artist>> observeArtistsByName(final Context context, final String name) {
        return Single.create(new SingleOnSubscribe<List<Artist>>() {
            @Override
            public void subscribe(SingleEmitter<List<Artist>> emitter) throws Exception {
                List<Artist> data = queryArtistsByName(context, name);
                emitter.onSuccess(data);
            }
        });
    }
}
