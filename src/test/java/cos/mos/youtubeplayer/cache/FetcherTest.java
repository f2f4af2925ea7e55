/*
 * Runs the app's fetch helpers against a local HTTP server, with the Room database as the cache
 * between them. These are the VideoCache search pages, PlaylistVideoHelper pages,
 * RemotePlaylistFetcher, YoutubeHomeLoader and CcMusicTrack. setUp starts a fresh server for each
 * test and calls pointAppHere; tearDown stops the server, clears the two HostSettings system
 * properties and closes the database. Each reactive call goes through get, which subscribes on the
 * io scheduler and blocks for the result. Some tests stop the server partway through to show which
 * loaders fall back to saved copies and which fail.
 */
package cos.mos.youtubeplayer.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cos.mos.youtubeplayer.utils.AppDatabase;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import stubs.server.StandInServer;

/**
 * The app's own fetchers against the local stand-in server (Data API and content host), with the
 * Room cache in between. The plain Application stands in until CosmosApplication starts here.
 */
@RunWith(RobolectricTestRunner.class)
public class FetcherTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppHere();
        app = RuntimeEnvironment.getApplication();
        YoutubeApiHelper.setApplication(app);
        AppDatabase.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing both properties keeps a stopped server's address from being read by a later
        // test in the same JVM.
        System.clearProperty(HostSettings.API_ROOT_KEY);
        System.clearProperty(HostSettings.CONTENT_ORIGIN_KEY);
        AppDatabase.getInstance().close();
    }

    // Room refuses the main thread, which is the test thread under Robolectric.
    private static <T> T get(Single<T> single) {
        // blockingGet rethrows an error from the Single as a RuntimeException, which is what
        // serverDownUsesSavedCopiesOrFails catches.
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Reducing pages to their video ids lets a whole page be compared, order included, in one
     * assertion.
     */
    private static List<String> ids(List<VideoItem> videos) {
        List<String> ids = new ArrayList<>();
        for (VideoItem video : videos) {
            ids.add(video.videoId);
        }
        return ids;
    }

    @Test
    public void searchPageFromStandInThenStatisticsFromCache() {
        AbstractMap.SimpleEntry<String, List<VideoItem>> page = get(VideoCache.fetchPlaylistPage("acoustic", null));
        assertEquals(Arrays.asList("video000001", "video000002", "video000009"), ids(page.getValue()));
        // On this first fetch nothing is cached yet, so the view count 120450 comes from the
        // server's response.
        assertEquals(120450, page.getValue().get(0).viewCount);

        // a second search takes the cached rows (marked here), in the order of the search result
        AppDatabase.getInstance().getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE CachedVideo SET viewed_count = ?", new Object[]{7});
        // The second query differs, down to its case, and its only hit, video000009, was cached by
        // the first search. A view count of 7 shows that the row rewritten above was used and not
        // the server's figure.
        page = get(VideoCache.fetchPlaylistPage("ACOUSTIC guitar", null));
        assertEquals(Collections.singletonList("video000009"), ids(page.getValue()));
        assertEquals(7, page.getValue().get(0).viewCount);
    }

    @Test
    public void playlistPageFromStandInThenFromCacheWhenServerIsDown() {
        RemotePlaylistPage page = get(PlaylistVideoHelper.getVideos("PLcatalogPopHits00002", null));
        // The expected order is the playlist's own order, not the numeric order of the ids.
        List<String> expected = Arrays.asList("video000004", "video000005", "video000010", "video000006", "video000003");
        assertEquals(expected, ids(page.videos));
        // the playlist row was fetched on the way (the page needs it)
        List<RemotePlaylist> playlists = get(RemotePlaylistFetcher.getPlaylists(Collections.singletonList("PLcatalogPopHits00002")));
        assertEquals("Pop Hits", playlists.get(0).title);
        assertEquals(5, playlists.get(0).totalVideos);
        // The thumbnail must start with the running server's base URL, whatever host the playlist
        // data names.
        assertTrue(playlists.get(0).thumbnailUrl.startsWith(server.baseUrl()));

        server.stop();
        // With the server stopped, the same call must still return the same five ids in the same
        // order, read from the database.
        assertEquals(expected, ids(get(PlaylistVideoHelper.getVideos("PLcatalogPopHits00002", null)).videos));
    }

    @Test
    public void homeFeedAndFreeMusicListFromStandIn() throws Exception {
        List<YoutubeHomeLoader.HomeBlock> blocks = get(YoutubeHomeLoader.loadHome(app));
        // The home feed holds six blocks. The first one's first item's thumbnail resolves against
        // the server's base URL.
        assertEquals(6, blocks.size());
        assertEquals("Top", blocks.get(0).name);
        assertEquals("Daily Songs", blocks.get(0).items.get(0).getName());
        assertEquals(server.baseUrl() + "/free_music/pic/PLcatalogAcoustic0001.png", blocks.get(0).items.get(0).getThumbnailUrl());

        List<CcMusicTrack> tracks = get(CcMusicTrack.load(app, "calm_piano.json"));
        assertEquals(3, tracks.size());
        assertEquals("Still Water", tracks.get(1).name);
        // getFullUrl joins the server's base URL with the track's path under free_music/ccmusic.
        assertEquals(server.baseUrl() + "/free_music/ccmusic/calm_piano_02.wav", tracks.get(1).getFullUrl());
    }

    @Test
    public void emptySearchResult() {
        // A query with no hits yields an empty list, not an error.
        assertTrue(get(VideoCache.fetchPlaylistPage("no such song anywhere", null)).getValue().isEmpty());
    }

    @Test
    public void serverDownUsesSavedCopiesOrFails() {
        get(YoutubeHomeLoader.loadHome(app));
        get(CcMusicTrack.load(app, "calm_piano.json"));
        // The home feed and calm_piano.json were loaded just above while the server was up, which
        // gives both loaders something saved to fall back on.
        server.stop();

        assertEquals(6, get(YoutubeHomeLoader.loadHome(app)).size());
        assertEquals(3, get(CcMusicTrack.load(app, "calm_piano.json")).size());
        // open_fields.json was never loaded, so with no saved copy the load errors and get
        // rethrows it.
        try {
            get(CcMusicTrack.load(app, "open_fields.json"));
            fail("no saved copy");
        } catch (RuntimeException expected) {
        }
        // Search has no saved fallback: with the server down it must fail.
        try {
            get(VideoCache.fetchPlaylistPage("acoustic", null));
            fail("search needs the server");
        } catch (RuntimeException expected) {
        }
    }
}
