/*
 * Static facade over MusicService for the screens. bindToService starts and binds the service;
 * the caller's onServiceConnected then calls handleServiceConnected, which takes the running
 * service, and handleServiceDisconnected drops it. While no service is held, queries answer
 * "nothing playing" (id -1, empty queue) and commands do nothing. Playlist writes go straight to
 * the MediaStore and are announced with the playlistchanged broadcast.
 */
package com.elremex.musicplayer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.util.DeviceUtils;

/**
 * Holds one static MusicService reference for every screen, taken from MusicService.getInstance
 * rather than from the binder passed to onServiceConnected. Each forwarding method checks that
 * reference first, so calls made before connecting or after disconnecting fall through to fixed
 * defaults. The playlist methods need only a Context and work whether or not a service is held.
 */
public class MusicUtils {

    /**
     * Null until handleServiceConnected runs, and again after handleServiceDisconnected; it is
     * shared by all callers, so one screen's disconnect clears it for all of them.
     */
    private static MusicService service;

    /**
     * Remembers which context bound which connection, so unbindFromService releases that same
     * pair.
     */
    public static final class ServiceToken {
        private final Context context;
        private final ServiceConnection connection;

        ServiceToken(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    public static ServiceToken bindToService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, MusicService.class);
        // Starting first keeps the service alive after every client unbinds. With flags 0,
        // bindService does not create the service itself, so this start is what creates it.
        context.startService(intent);
        if (context.bindService(intent, connection, 0)) {
            return new ServiceToken(context, connection);
        }
        // Null when binding fails; unbindFromService accepts that null and does nothing.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.context.unbindService(token.connection);
        }
    }

    public static void handleServiceConnected() {
        service = MusicService.getInstance();
    }

    public static void handleServiceDisconnected() {
        service = null;
    }

    // ---------------------------------------------------------------- state

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static long getSongId() {
        return service != null ? service.getAudioId() : -1;
    }

    public static String getTrackName() {
        return service != null ? service.getTrackName() : null;
    }

    public static String getArtistName() {
        return service != null ? service.getArtistName() : null;
    }

    public static long getCurrentAlbumId() {
        return service != null ? service.getAlbumId() : -1;
    }

    /**
     * Milliseconds.
     */
    public static long getDuration() {
        // 0 until the current song is prepared, as is getPosition.
        return service != null ? service.getDuration() : 0;
    }

    /**
     * Milliseconds.
     */
    public static long getPosition() {
        return service != null ? service.getPosition() : 0;
    }

    public static void seekTo(long millis) {
        if (service != null) {
            service.seek(millis);
        }
    }

    // ---------------------------------------------------------------- transport

    public static void togglePlayPause() {
        if (service != null) {
            service.togglePlayPause();
        }
    }

    public static void next() {
        if (service != null) {
            service.next();
        }
    }

    public static void previous() {
        if (service != null) {
            service.previous();
        }
    }

    /**
     * Plays the songs from startPosition (-1: the first, or a random one when shuffling). The
     * source id and type name where the songs come from; playback does not depend on them.
     */
    public static void playAll(Context context, long[] ids, int startPosition, long sourceId,
                               DeviceUtils.SortType sourceType, boolean shuffle) {
        if (service != null) {
            service.open(ids, startPosition, shuffle);
        }
    }

    public static void playNext(Context context, long[] ids, long sourceId,
                                DeviceUtils.SortType sourceType) {
        if (service != null) {
            service.playNext(ids);
        }
    }

    public static void addToQueue(Context context, long[] ids, long sourceId,
                                  DeviceUtils.SortType sourceType) {
        if (service != null) {
            service.enqueue(ids);
        }
    }

    public static void shuffleAll(Context context) {
        // Start position -1 with shuffle picks a random first song and switches to shuffle mode.
        playAll(context, DeviceUtils.getSongIds(AppState.songs), -1, -1,
                DeviceUtils.SortType.NA, true);
    }

    // ---------------------------------------------------------------- queue

    public static long[] getQueueIds(boolean shuffled) {
        return service != null ? service.getQueue(shuffled) : new long[0];
    }

    public static int getCurrentIndex(boolean shuffled) {
        // -1 without a service; with shuffled true it counts in the order that getQueueIds(true)
        // returns.
        return service != null ? service.getQueuePosition(shuffled) : -1;
    }

    public static void setQueuePosition(int index, boolean shuffled) {
        if (service != null) {
            // index must count in the same order as getQueueIds(shuffled).
            service.setQueuePosition(index, shuffled);
        }
    }

    public static void moveQueueItem(int from, int to) {
        if (service != null) {
            service.moveQueueItem(from, to);
        }
    }

    public static void removeTrack(long id, int index) {
        if (service != null) {
            // index is a list index, as from getQueueIds(false); the song is removed only if that
            // entry still holds id.
            service.removeTrack(id, index);
        }
    }

    public static void removeSong(long id) {
        if (service != null) {
            service.removeSong(id);
        }
    }

    /**
     * 0 list, 1 repeat one, 2 repeat all, 3 shuffle.
     */
    public static int getRepeatMode() {
        return service != null ? service.getRepeatMode() : MusicService.MODE_LIST;
    }

    public static void toggleOrderMode(Context context) {
        if (service != null) {
            // Each call moves to the next of the four modes, wrapping from shuffle back to list.
            service.cycleRepeatMode();
        }
    }

    // ---------------------------------------------------------------- playlists

    /**
     * Returns the new playlist's id, or -1 when the name is taken or the insert fails.
     */
    public static long createPlaylist(Context context, String name) {
        // The name check asks the MediaStore for playlists with exactly this name; when the query
        // returns no cursor, the check is skipped and the insert goes ahead.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID},
                MediaStore.Audio.PlaylistsColumns.NAME + " = ?", new String[]{name}, null);
        if (cursor != null) {
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (exists) {
                return -1;
            }
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
        Uri uri = context.getContentResolver().insert(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        // Sent only when a row was inserted.
        context.sendBroadcast(new Intent(MusicService.PLAYLIST_CHANGED));
        // The new id is the last path segment of the returned row URI: a URI ending in /12 gives
        // 12.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Appends the songs to the playlist after its current members.
     */
    public static void addToPlaylist(Context context, long[] ids, long playlistId, String name) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        // New songs get play orders after the existing members: with 3 members, two new songs get
        // 3 and 4. Without a cursor the count is taken as 0.
        int base = 0;
        if (cursor != null) {
            base = cursor.getCount();
            cursor.close();
        }
        ContentValues[] rows = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues(2);
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        context.getContentResolver().bulkInsert(uri, rows);
        // The broadcast and the toast follow whatever number of rows bulkInsert reports.
        context.sendBroadcast(new Intent(MusicService.PLAYLIST_CHANGED));
        Toast.makeText(context, String.format(context.getString(R.string.list_add_playlist), name),
                Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- sleep timer

    public static void startSleepTimer(int seconds) {
        if (service != null) {
            // Seconds; a new timer replaces a running one.
            service.startSleepTimer(seconds);
        }
    }

    public static void cancelSleepTimer() {
        if (service != null) {
            service.cancelSleepTimer();
        }
    }

    /**
     * Seconds left, 0 when no timer runs.
     */
    public static int getSleepTimerRemaining() {
        return service != null ? service.getSleepTimerRemaining() : 0;
    }

    // ---------------------------------------------------------------- effects and settings

    public static void setEqualizerEnabled(boolean enabled) {
        if (service != null) {
            // Changes only the running service; a new MusicService takes its starting values from
            // EqualizerSettings in onCreate.
            service.setEqualizerEnabled(enabled);
        }
    }

    public static void setReverb(int index) {
        if (service != null) {
            service.setReverb(index);
        }
    }

    public static void setPlayOnEarphone(boolean enabled) {
        if (service != null) {
            service.setPlayOnEarphone(enabled);
        }
    }

    // ---------------------------------------------------------------- library

    public static void refreshSong(long id) {
        if (service != null) {
            // The service reloads tags only when id is the song now playing.
            service.refreshSong(id);
        }
    }

    /**
     * Tells the screens that the library changed; MessageDispatcher then reloads the songs.
     */
    public static void refreshLibrary() {
        // Uses the application context, so callers need no Context of their own.
        MusicPlayerApp.appContext.sendBroadcast(new Intent(MusicService.REFRESH));
    }
}
