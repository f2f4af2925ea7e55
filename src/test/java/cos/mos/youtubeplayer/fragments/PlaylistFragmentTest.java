/*
 * Reaches PlaylistFragment through the "Playlists" shortcut in the home feed's first row, then
 * drives its presenter. It checks the fixed rows, creates a playlist, rejects a second one with
 * the same name, renames it and deletes it. Database work finishes asynchronously, so waitFor
 * polls a condition between the steps before the assertions read the presenter.
 */
package cos.mos.youtubeplayer.fragments;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.RecentActivity;
import cos.mos.youtubeplayer.TopLevelActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playlists screen, reached from the home feed's "Playlists" shortcut: create, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 40 rounds of 100 ms, about four seconds, and returns quietly on timeout,
        // leaving the assertion that follows to report the failure.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) AppHost.run(Duration.ofMillis(100));
    }

    @Test
    public void createsRenamesAndDeletesPlaylistsOnceEachName() throws Exception {
        AppHost.setUpDevice();
        TopLevelActivity activity = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.top_level_tabs)).setSelectedItemId(R.id.tab_youtube);
        RecyclerView feed = activity.findViewById(R.id.fragment_new_youtube_recycler_view);
        // Waits up to forty rounds of 250 ms for the feed to get rows before laying it out.
        for (int i = 0; i < 40 && feed.getAdapter().getItemCount() == 0; i++) AppHost.run(Duration.ofMillis(250));
        AppHost.layout(feed, 20000);
        // The first feed row holds the "Playlists" shortcut.
        feed.getChildAt(0).findViewById(R.id.new_youtube_item_type0_playlists).performClick();
        AppHost.run(Duration.ofMillis(500));
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof PlaylistFragment);
        PlaylistFragment playlists = (PlaylistFragment) top;
        RecyclerView list = playlists.getView().findViewById(R.id.playlist_fragment_recycler_view);
        // recently played, favourites, the "playlists" line
        assertEquals(3, list.getAdapter().getItemCount());
        AppHost.layout(list, 3000);
        // The first fixed row, recently played, starts RecentActivity.
        list.getChildAt(0).performClick();
        assertEquals(RecentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        playlists.presenter.createPlaylist("Road Trip");
        waitFor(() -> playlists.presenter.getPlaylistCount() == 1);
        playlists.presenter.createPlaylist("Road Trip");
        // The duplicate name gets a fixed half second, because nothing changes that a condition
        // could wait on.
        AppHost.run(Duration.ofMillis(500));
        assertEquals(1, playlists.presenter.getPlaylistCount());
        // Four rows: the three fixed rows plus the one playlist.
        assertEquals(4, list.getAdapter().getItemCount());

        // Renames the playlist at index 0, the only one there.
        playlists.presenter.renamePlaylist(0, "Night Drive");
        waitFor(() -> "Night Drive".equals(playlists.presenter.getPlaylist(0).category.name));
        assertEquals("Night Drive", playlists.presenter.getPlaylist(0).category.name);

        // Deleting index 0 must bring the playlist count back to zero.
        playlists.presenter.deletePlaylist(0);
        waitFor(() -> playlists.presenter.getPlaylistCount() == 0);
        assertEquals(0, playlists.presenter.getPlaylistCount());
    }
}
