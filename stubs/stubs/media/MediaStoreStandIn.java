/*
 * Stand-in for the device's media store (the "media" content provider behind
 * android.provider.MediaStore.Audio): audio media, albums, artists, artist albums, playlists and
 * playlist members, over an in-memory SQLite database. Albums and artists are views grouped over
 * the media table; a members query joins the media columns in, as the real store does. Runs under
 * Robolectric only (registered by the test helper MediaStoreInstaller); SampleSongs fills it.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTIST_ID = 6;
    private static final int ARTIST_ALBUMS = 7;
    private static final int PLAYLISTS = 8;
    private static final int PLAYLIST_ID = 9;
    private static final int MEMBERS = 10;
    private static final int MEMBER_ID = 11;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/audio/media", MEDIA);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members/#", MEMBER_ID);
    }

    /** Media columns after _id; the members view carries them too. */
    private static final String[] MEDIA_COLUMNS = {
            "_data TEXT", "_display_name TEXT", "_size INTEGER", "mime_type TEXT",
            "title TEXT", "title_key TEXT", "artist TEXT", "artist_id INTEGER", "artist_key TEXT",
            "album TEXT", "album_id INTEGER", "album_key TEXT", "composer TEXT",
            "duration INTEGER", "track INTEGER", "year INTEGER", "bookmark INTEGER",
            "date_added INTEGER", "date_modified INTEGER", "is_music INTEGER DEFAULT 1",
            "is_ringtone INTEGER DEFAULT 0", "is_notification INTEGER DEFAULT 0",
            "is_alarm INTEGER DEFAULT 0", "is_podcast INTEGER DEFAULT 0",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper is given no database name, so the data lives only in memory and is gone when
        // the provider is recreated, whereas the device's media store keeps its rows on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder media = new StringBuilder("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                StringBuilder joined = new StringBuilder();
                for (String column : MEDIA_COLUMNS) {
                    media.append(", ").append(column);
                    String name = column.substring(0, column.indexOf(' '));
                    joined.append(", a.").append(name).append(" AS ").append(name);
                }
                db.execSQL(media.append(")").toString());
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key,"
                        + " MIN(artist) AS artist, MIN(artist_id) AS artist_id, MIN(artist_key) AS artist_key,"
                        + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear,"
                        + " MIN(year) AS first_year, MAX(year) AS last_year, NULL AS album_art"
                        + " FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist_id, artist, artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW audio_playlists_members AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                        + " m.playlist_id AS playlist_id, m.play_order AS play_order" + joined
                        + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id");
                db.execSQL("CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                        + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END");
                db.execSQL("CREATE TRIGGER playlists_cleanup AFTER DELETE ON audio_playlists BEGIN"
                        + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table;
        String where = null;
        String arg = null;
        switch (match(uri)) {
            case MEDIA:
                table = "audio";
                break;
            case MEDIA_ID:
                table = "audio";
                where = "_id = ?";
                arg = uri.getLastPathSegment();
                break;
            case ALBUMS:
                table = "albums";
                break;
            case ALBUM_ID:
                table = "albums";
                where = "_id = ?";
                arg = uri.getLastPathSegment();
                break;
            case ARTISTS:
                table = "artists";
                break;
            case ARTIST_ID:
                table = "artists";
                where = "_id = ?";
                arg = uri.getLastPathSegment();
                break;
            case ARTIST_ALBUMS:
                table = "albums";
                where = "_id IN (SELECT album_id FROM audio WHERE artist_id = ?)";
                arg = uri.getPathSegments().get(3);
                break;
            case PLAYLISTS:
                table = "audio_playlists";
                break;
            case PLAYLIST_ID:
                table = "audio_playlists";
                where = "_id = ?";
                arg = uri.getLastPathSegment();
                break;
            case MEMBERS:
                table = "audio_playlists_members";
                where = "playlist_id = ?";
                arg = uri.getPathSegments().get(3);
                break;
            default:
                table = "audio_playlists_members";
                where = "_id = ?";
                arg = uri.getLastPathSegment();
                break;
        }
        Cursor cursor = db.query(table, projection, and(where, selection), args(arg, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        long id;
        switch (match(uri)) {
            case MEDIA:
                fillKeys(db, row, null);
                if (!row.containsKey("date_added")) {
                    row.put("date_added", now);
                }
                if (!row.containsKey("date_modified")) {
                    row.put("date_modified", now);
                }
                id = db.insert("audio", null, row);
                notifyMedia();
                return ContentUris.withAppendedId(uri, id);
            case PLAYLISTS:
                if (!row.containsKey("date_added")) {
                    row.put("date_added", now);
                }
                if (!row.containsKey("date_modified")) {
                    row.put("date_modified", now);
                }
                id = db.insert("audio_playlists", null, row);
                notify(uri);
                return ContentUris.withAppendedId(uri, id);
            case MEMBERS:
                String playlistId = uri.getPathSegments().get(3);
                row.put("playlist_id", Long.parseLong(playlistId));
                if (!row.containsKey("play_order")) {
                    row.put("play_order", number(db, "SELECT IFNULL(MAX(play_order), 0) + 1"
                            + " FROM audio_playlists_map WHERE playlist_id = ?", playlistId));
                }
                id = db.insert("audio_playlists_map", null, row);
                notify(uri);
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new UnsupportedOperationException("insert " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        int count;
        switch (match(uri)) {
            case MEDIA:
                fillKeys(db, row, null);
                count = db.update("audio", row, selection, selectionArgs);
                notifyMedia();
                return count;
            case MEDIA_ID:
                fillKeys(db, row, uri.getLastPathSegment());
                count = db.update("audio", row, and("_id = ?", selection),
                        args(uri.getLastPathSegment(), selectionArgs));
                notifyMedia();
                return count;
            case PLAYLISTS:
                count = db.update("audio_playlists", row, selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                count = db.update("audio_playlists", row, and("_id = ?", selection),
                        args(uri.getLastPathSegment(), selectionArgs));
                break;
            case MEMBERS:
                count = db.update("audio_playlists_map", row, and("playlist_id = ?", selection),
                        args(uri.getPathSegments().get(3), selectionArgs));
                break;
            case MEMBER_ID:
                count = db.update("audio_playlists_map", row, and("_id = ?", selection),
                        args(uri.getLastPathSegment(), selectionArgs));
                break;
            default:
                throw new UnsupportedOperationException("update " + uri);
        }
        notify(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (match(uri)) {
            case MEDIA:
                count = db.delete("audio", selection, selectionArgs);
                notifyMedia();
                return count;
            case MEDIA_ID:
                count = db.delete("audio", and("_id = ?", selection),
                        args(uri.getLastPathSegment(), selectionArgs));
                notifyMedia();
                return count;
            case PLAYLISTS:
                count = db.delete("audio_playlists", selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                count = db.delete("audio_playlists", and("_id = ?", selection),
                        args(uri.getLastPathSegment(), selectionArgs));
                break;
            case MEMBERS:
                // The selection may name media columns, so rows are picked through the joined view.
                count = db.delete("audio_playlists_map", "_id IN (SELECT _id FROM audio_playlists_members"
                        + " WHERE " + and("playlist_id = ?", selection) + ")",
                        args(uri.getPathSegments().get(3), selectionArgs));
                break;
            case MEMBER_ID:
                count = db.delete("audio_playlists_map", and("_id = ?", selection),
                        args(uri.getLastPathSegment(), selectionArgs));
                break;
            default:
                throw new UnsupportedOperationException("delete " + uri);
        }
        notify(uri);
        return count;
    }

    /**
     * Always null, where the device's media store answers with a MIME type for its audio, album,
     * artist and playlist URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String and(String where, String selection) {
        if (where == null) {
            return selection;
        }
        if (selection == null || selection.isEmpty()) {
            return where;
        }
        return where + " AND (" + selection + ")";
    }

    private static String[] args(String first, String[] selectionArgs) {
        if (first == null) {
            return selectionArgs;
        }
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[1 + extra];
        all[0] = first;
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, extra);
        }
        return all;
    }

    private static long number(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Sort keys follow title, artist and album; an artist or album given without its id gets the
     * id of another row with that name, or a new one, as the real store's tag scan does.
     */
    private static void fillKeys(SQLiteDatabase db, ContentValues row, String selfId) {
        String self = selfId == null ? "-1" : selfId;
        if (row.containsKey("title")) {
            row.put("title_key", key(row.getAsString("title")));
        }
        if (row.containsKey("artist")) {
            String artist = row.getAsString("artist");
            row.put("artist_key", key(artist));
            if (!row.containsKey("artist_id")) {
                row.put("artist_id", number(db, "SELECT IFNULL((SELECT artist_id FROM audio"
                        + " WHERE artist = ? AND _id != ? LIMIT 1),"
                        + " (SELECT IFNULL(MAX(artist_id), 0) + 1 FROM audio))", artist, self));
            }
        }
        if (row.containsKey("album")) {
            String album = row.getAsString("album");
            row.put("album_key", key(album));
            if (!row.containsKey("album_id")) {
                row.put("album_id", number(db, "SELECT IFNULL((SELECT album_id FROM audio"
                        + " WHERE album = ? AND _id != ? LIMIT 1),"
                        + " (SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio))", album, self));
            }
        }
    }

    /**
     * A key here is just the lower-cased name, unlike the device's media store, whose keys are
     * collation keys as made by MediaStore.Audio.keyFor, so a key built with keyFor will not equal
     * the one stored here.
     */
    private static String key(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    private void notify(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** Albums, artists and members are derived from media rows, so their observers hear too. */
    private void notifyMedia() {
        notify(Uri.parse("content://media/external/audio/media"));
        notify(Uri.parse("content://media/external/audio/albums"));
        notify(Uri.parse("content://media/external/audio/artists"));
        notify(Uri.parse("content://media/external/audio/playlists"));
    }
}
