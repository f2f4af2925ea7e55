/*
 * Robolectric tests of playback through MusicUtils and MusicService, and of the library loaders
 * and play-history stores. Before each test the device is set up, a receiver records every player
 * broadcast with the package prefix removed, MusicUtils is bound to the service, and the song list
 * is loaded until AppState holds six songs. The helpers play() and complete() drive the queue:
 * play starts at a position and clears the broadcast log, and complete seeks near the end so that
 * the track finishes. The assertions check queue order, order modes, queue edits, broadcasts and
 * the history stores.
 */
package com.elremex.musicplayer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.elremex.musicplayer.dataloaders.AlbumSongLoader;
import com.elremex.musicplayer.dataloaders.AllSongsLoader;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.dataloaders.PlaylistSources;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.provider.RecentlyPlayedStore;
import com.elremex.musicplayer.provider.TopTracksStore;
import com.elremex.musicplayer.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cos.mos.youtubeplayer.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Playback of a queue through MusicUtils and the hosted MusicService, and the library loaders,
 * on the stand-in store's six songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * The application, the log of broadcast action suffixes received since it was last cleared,
     * and the song ids in AppState order.
     */
    private Application app;
    private final List<String> sent = new ArrayList<>();
    private long[] ids;

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class, before any test.
        AppHost.startServer();
    }

    @Before
    public void bind() throws Exception {
        AppHost.setUpDevice();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // The receiver listens for seven player broadcasts.
        for (String action : new String[]{MusicService.PLAYSTATE_CHANGED, MusicService.META_CHANGED,
                MusicService.REFRESH, MusicService.PLAYLIST_CHANGED, MusicService.TRACK_ERROR,
                MusicService.QUEUE_CHANGED, MusicService.SHUFFLEMODE_CHANGED}) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each action is logged without its package prefix, so
                // "com.elremex.musicplayer.metachanged" is logged as "metachanged".
                sent.add(intent.getAction().substring("com.elremex.musicplayer.".length()));
            }
        }, filter);
        // The connection forwards to MusicUtils, which needs handleServiceConnected before its
        // calls reach the service.
        MusicUtils.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MusicUtils.handleServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MusicUtils.handleServiceDisconnected();
            }
        });
        // A one-element array lets the callback set a flag from inside the lambda; runUntil waits
        // up to 5 s for it.
        boolean[] loaded = {false};
        AppState.reloadSongs(() -> loaded[0] = true);
        assertTrue(AppHost.runUntil(Duration.ofSeconds(5), () -> loaded[0]));
        assertEquals(6, AppState.songs.size());
        ids = DeviceUtils.getSongIds(AppState.songs);
    }

    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    /** Lets the current song play to its end (seeking close to it first). */
    private void complete() throws InterruptedException {
        // For a 200000 ms track this seeks to 199900; 300 ms of running lets the track reach its
        // end and the service react.
        MusicUtils.seekTo(MusicUtils.getDuration() - 100);
        AppHost.run(Duration.ofMillis(300));
    }

    private void play(int position) throws InterruptedException {
        // After 200 ms of playback the log is cleared, so later checks see only broadcasts caused
        // by the test's own actions.
        MusicUtils.playAll(app, ids, position, -1, DeviceUtils.SortType.NA, false);
        AppHost.run(Duration.ofMillis(200));
        sent.clear();
    }

    @Test
    public void queueAdvancesByOrderMode() throws Exception {
        // play() is not used here because it clears the log, and the start-up broadcasts are
        // checked next.
        MusicUtils.playAll(app, ids, 0, -1, DeviceUtils.SortType.NA, false);
        AppHost.run(Duration.ofMillis(200));
        assertTrue(MusicUtils.isPlaying());
        assertEquals(ids[0], MusicUtils.getSongId());
        assertTrue(sent.toString(), sent.containsAll(List.of("queuechanged", "metachanged", "playstatechanged")));

        // list mode: completion moves on, previous goes back and wraps to the end
        complete();
        assertEquals(ids[1], MusicUtils.getSongId());
        assertTrue(MusicUtils.isPlaying());
        // From ids[1], two previous calls go to ids[0] and then wrap back to ids[5].
        MusicUtils.previous();
        MusicUtils.previous();
        AppHost.run(Duration.ofMillis(200));
        assertEquals(ids[5], MusicUtils.getSongId());
        // ... and the last song's end stops playback on it
        sent.clear();
        // In list mode the last song's end only stops playback: the song stays and one
        // playstatechanged is sent.
        complete();
        assertFalse(MusicUtils.isPlaying());
        assertEquals(ids[5], MusicUtils.getSongId());
        assertEquals(List.of("playstatechanged"), sent);

        // repeat one plays the same song again
        MusicUtils.toggleOrderMode(app);
        MusicUtils.togglePlayPause();
        AppHost.run(Duration.ofMillis(200));
        assertEquals(MusicService.MODE_REPEAT_ONE, MusicUtils.getRepeatMode());
        complete();
        assertEquals(ids[5], MusicUtils.getSongId());
        assertTrue(MusicUtils.isPlaying());
        // repeat all wraps from the last song to the first
        MusicUtils.toggleOrderMode(app);
        complete();
        assertEquals(ids[0], MusicUtils.getSongId());
        assertTrue(MusicUtils.isPlaying());

        // shuffle: a new order starting with the current song, each song once, then round again
        sent.clear();
        // The third toggle gives shuffle, which sends only shufflemodechanged; getQueueIds(true)
        // returns the shuffled order, starting with the current song.
        MusicUtils.toggleOrderMode(app);
        AppHost.run(Duration.ofMillis(100));
        assertEquals(List.of("shufflemodechanged"), sent);
        assertEquals(ids[0], MusicUtils.getQueueIds(true)[0]);
        Set<Long> heard = new HashSet<>();
        // Six completions walk the whole shuffled order, each song heard once, and the order then
        // starts again at ids[0]; previous from there goes to the last shuffled entry.
        for (int i = 0; i < 6; i++) {
            heard.add(MusicUtils.getSongId());
            assertEquals(MusicUtils.getQueueIds(true)[i], MusicUtils.getSongId());
            complete();
        }
        assertEquals(6, heard.size());
        assertEquals(ids[0], MusicUtils.getSongId());
        MusicUtils.previous();
        AppHost.run(Duration.ofMillis(100));
        assertEquals(MusicUtils.getQueueIds(true)[5], MusicUtils.getSongId());
    }

    @Test
    public void queueEditsKeepTheCurrentSong() throws Exception {
        // Starting at index 2, playNext puts ids[5] right after the current song and addToQueue
        // appends ids[0], giving 8 entries with the current index still 2 and two queuechanged
        // broadcasts.
        play(2);
        MusicUtils.playNext(app, new long[]{ids[5]}, -1, DeviceUtils.SortType.NA);
        MusicUtils.addToQueue(app, new long[]{ids[0]}, -1, DeviceUtils.SortType.NA);
        AppHost.run(Duration.ofMillis(100));
        assertArrayEquals(new long[]{ids[0], ids[1], ids[2], ids[5], ids[3], ids[4], ids[5], ids[0]},
                MusicUtils.getQueueIds(false));
        assertEquals(2, MusicUtils.getCurrentIndex(false));
        assertEquals(List.of("queuechanged", "queuechanged"), sent);

        // removing an earlier song keeps the song, removing the current one plays the next
        MusicUtils.removeTrack(ids[0], 0);
        assertEquals(1, MusicUtils.getCurrentIndex(false));
        assertEquals(ids[2], MusicUtils.getSongId());
        MusicUtils.removeTrack(ids[2], 1);
        AppHost.run(Duration.ofMillis(200));
        assertEquals(ids[5], MusicUtils.getSongId());
        assertTrue(MusicUtils.isPlaying());
        // removeSong removes every copy: [1,5,3,4,5,0] becomes [1,3,4,0], and ids[3] takes the
        // place of the removed current song.
        MusicUtils.removeSong(ids[5]);
        AppHost.run(Duration.ofMillis(200));
        assertArrayEquals(new long[]{ids[1], ids[3], ids[4], ids[0]}, MusicUtils.getQueueIds(false));
        assertEquals(ids[3], MusicUtils.getSongId());

        // the online player's close action pauses; a song the player cannot open reports an error
        sent.clear();
        // CLOSE_ACTION sent as a start command pauses playback and sends one playstatechanged.
        app.startService(new Intent(app, MusicService.class).setAction(MusicService.CLOSE_ACTION));
        AppHost.run(Duration.ofMillis(100));
        assertFalse(MusicUtils.isPlaying());
        assertEquals(List.of("playstatechanged"), sent);
        // The shadow player throws IOException when given the URI of song 999, so playing it must
        // send trackerror; creating a playlist and refreshing add playlistchanged and refresh.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 999)), new IOException());
        MusicUtils.playAll(app, new long[]{999}, 0, -1, DeviceUtils.SortType.NA, false);
        MusicUtils.createPlaylist(app, "Road");
        MusicUtils.refreshLibrary();
        AppHost.run(Duration.ofMillis(100));
        assertTrue(sent.toString(), sent.containsAll(List.of("trackerror", "playlistchanged", "refresh")));
    }

    @Test
    public void libraryAndPlayStores() throws Exception {
        // The library holds 6 folders and 3 albums, album 2 lists its songs in the order checked,
        // and the full song list starts with "Low Tide".
        assertEquals(6, AppState.folders.size());
        assertEquals(3, AppState.albums.size());
        List<Song> city = AlbumSongLoader.getSongsForAlbum(app, 2);
        assertEquals("Blue Hour", city.get(0).title);
        assertEquals("Neon Rain", city.get(1).title);
        assertEquals("Low Tide", AllSongsLoader.getSongs(app).get(0).title);

        // each start from the beginning counts: recent first, most played first (the stores are
        // process-wide, so a run's earlier tests are cleared away first)
        RecentlyPlayedStore.getInstance(app).clear();
        TopTracksStore.getInstance(app).clear();
        // With ids[4] playing, repeat one restarts it three times, so it is started 4 times in
        // all; repeat all then moves to ids[5], started once. Recent order is [5, 4], and top
        // order is [4, 5].
        play(4);
        MusicUtils.toggleOrderMode(app);
        complete();
        complete();
        complete();
        MusicUtils.toggleOrderMode(app);
        complete();
        assertEquals(ids[5], MusicUtils.getSongId());
        assertArrayEquals(new long[]{ids[5], ids[4]},
                songIds(PlaylistSources.of(app, PlaylistSources.PlaylistSource.RecentSongs)));
        assertArrayEquals(new long[]{ids[4], ids[5]},
                songIds(PlaylistSources.of(app, PlaylistSources.PlaylistSource.TopTracks)));
    }

    private static long[] songIds(Cursor cursor) {
        // Reads each row's first column as a song id and closes the cursor before returning.
        long[] result = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            result[i] = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }
}
