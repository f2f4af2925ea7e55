/*
 * The music library held in memory: all songs of the device's MediaStore (in the sort order of
 * EqualizerSettings), the same songs for the folders page, and the albums. reloadSongs reads them
 * on a background thread and swaps them in on the main thread; the flags tell each page that its
 * data changed. setHandler also watches the media store and messages that handler on a change.
 */
package com.elremex.musicplayer.dataloaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.models.Album;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.AsyncRunner;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.EqualizerSettings;

import java.util.ArrayList;
import java.util.List;

public class AppState {

    /**
     * Each load assigns a new list rather than changing this one, so a reference taken before a
     * reload keeps the old songs.
     */
    public static List<Song> songs = new ArrayList<>();
    /**
     * This is a separate copy of the loaded songs, so reordering or trimming one list leaves the
     * other untouched.
     */
    public static List<Song> folders = new ArrayList<>();
    public static List<Album> albums = new ArrayList<>();

    /**
     * Every load sets needsRefresh and foldersChanged to true, and reload also sets
     * playlistsChanged. This class never sets them back to false.
     */
    public static boolean needsRefresh;
    public static boolean foldersChanged;
    public static boolean playlistsChanged;

    /**
     * Bound to the main looper, so posted runnables and media-store callbacks run on the UI thread
     * whichever thread calls.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler changeHandler;
    private static ContentObserver mediaObserver;

    /**
     * A linear search over the current songs list, so it costs one pass per call. It returns null
     * for an id that is not in the last load.
     */
    public static Song getSong(long id) {
        for (Song song : songs) {
            if (song.id == id) {
                return song;
            }
        }
        return null;
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The observer is created and registered only on the first call. Later calls just replace the
     * handler that receives the change messages.
     */
    public static void setHandler(Handler handler) {
        changeHandler = handler;
        if (mediaObserver == null) {
            mediaObserver = new ContentObserver(mainHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    if (changeHandler != null) {
                        // Every media-store change, including changes under child URIs
                        // (descendants is true), sends an empty message with what 0. Nothing is
                        // sent while no handler is set.
                        changeHandler.sendEmptyMessage(0);
                    }
                }
            };
            MusicPlayerApp.appContext.getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        }
    }

    /**
     * Marks every page's data as changed and reads the library again.
     */
    public static void reload() {
        playlistsChanged = true;
        reloadSongs(null);
    }

    public static void reloadSongs(final Runnable onDone) {
        // Each call starts a new task through AsyncRunner. onDone runs on the main thread only
        // after the new lists are in place.
        AsyncRunner.execute(new LoadTask(MusicPlayerApp.appContext, onDone));
    }

    private static class LoadTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final Runnable onDone;
        private List<Song> loadedSongs;
        private List<Album> loadedAlbums;

        LoadTask(Context context, Runnable onDone) {
            this.context = context;
            this.onDone = onDone;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs off the main thread and uses the song sort order held in EqualizerSettings
            // at the moment of loading.
            loadedSongs = TagEditor.getSongs(TagEditor.query(context,
                    DeviceUtils.MUSIC_ONLY_SELECTION, null,
                    EqualizerSettings.getInstance().getSongSortOrder()));
            loadedAlbums = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{BaseColumns._ID, MediaStore.Audio.AlbumColumns.ALBUM,
                            MediaStore.Audio.AlbumColumns.ARTIST}, null, null,
                    MediaStore.Audio.AlbumColumns.ALBUM);
            // A null cursor leaves the album list empty instead of failing the load.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    loadedAlbums.add(new Album(cursor.getLong(0), cursor.getString(1),
                            cursor.getString(2)));
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so UI readers see either the old or the new lists, never a
            // half-built one. The lists are swapped before the flags are set and onDone runs.
            songs = loadedSongs;
            folders = new ArrayList<>(loadedSongs);
            albums = loadedAlbums;
            needsRefresh = true;
            foldersChanged = true;
            if (onDone != null) {
                onDone.run();
            }
        }
    }
}
