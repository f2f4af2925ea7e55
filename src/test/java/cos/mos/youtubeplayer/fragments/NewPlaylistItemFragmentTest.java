/*
 * Opens NewPlaylistItemActivity directly with the PlaylistItemInfo that a home-feed item would
 * send, waits for its fragment to load the remote playlist's four videos, and presses the save
 * button twice. The first press must create exactly one local playlist, named after the remote one
 * and holding all four videos. The second press must remove that playlist. localPlaylists reads
 * the table again on every call, so each assertion sees the current database state.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.Category;
import cos.mos.youtubeplayer.cache.HostSettings;
import cos.mos.youtubeplayer.utils.AppDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The playlist page: a remote playlist of the stand-in saved to and removed from a same-named local playlist. */
@RunWith(RobolectricTestRunner.class)
public class NewPlaylistItemFragmentTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    private static List<Category> localPlaylists() {
        // Subscribed on io and blocked on, because Room refuses main-thread access.
        return AppDatabase.getInstance().getVideoCacheDao().getAllPlaylists().subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void remotePlaylistIsSavedAsItsMirrorAndRemoved() throws Exception {
        AppHost.setUpDevice();
        // what the home feed's "For You" item hands on
        NewPlaylistItemActivity.PlaylistItemInfo info = new NewPlaylistItemActivity.PlaylistItemInfo(
                "PLcatalogAcoustic0001", "Acoustic Evenings",
                HostSettings.content("http://media-cdn.example/free_music/pic/PLcatalogAcoustic0001.png"));
        // The extra key "info" is the same one NewYoutubeFragmentTest reads from the intent the
        // feed starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlaylistItemActivity.class).putExtra("info", info);
        NewPlaylistItemActivity activity = Robolectric.buildActivity(NewPlaylistItemActivity.class, intent).setup().get();
        // Three seconds gives the fragment time to fetch the playlist before its presenter and
        // list are read.
        AppHost.run(Duration.ofSeconds(3));
        NewPlaylistItemFragment fragment = (NewPlaylistItemFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NewPlaylistItemFragmentTag");
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_new_playlist_item_recycler_view);
        assertEquals(4, fragment.presenter.getCount());
        // The adapter can hold rows besides the four videos, so only a lower bound is checked.
        assertTrue(list.getAdapter().getItemCount() >= 4);

        fragment.getView().findViewById(R.id.fragment_new_playlist_item_save).performClick();
        AppHost.run(Duration.ofSeconds(1));
        assertEquals(1, localPlaylists().size());
        Category mirror = localPlaylists().get(0);
        assertEquals("Acoustic Evenings", mirror.name);
        assertEquals(4, AppDatabase.getInstance().getVideoCacheDao().getVideoIds(mirror.id).subscribeOn(Schedulers.io()).blockingGet().size());
        assertFalse(fragment.presenter.isAllVideosSaved());

        // The same button pressed a second time removes the mirror playlist instead of saving
        // another one.
        fragment.getView().findViewById(R.id.fragment_new_playlist_item_save).performClick();
        AppHost.run(Duration.ofSeconds(1));
        assertEquals(0, localPlaylists().size());
        assertTrue(fragment.presenter.isAllVideosSaved());
    }
}
