/*
 * Follows a free-music album from the YouTube tab of TopLevelActivity. The feed is waited for and
 * laid out, the section titled "Free Music" is found by its title text, and a click on its first
 * item must start CC0MusicListActivity for calm_piano.json. That intent builds the activity, whose
 * "CC0" MusicListFragment exposes a presenter that plays and toggles tracks. The test also checks
 * that the local music player and the free-music track stop each other. It then checks that a
 * source with no media info raises a "Player Error: " toast and leaves nothing marked as playing.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.util.DeviceUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cos.mos.youtubeplayer.contract.PlayerContract;
import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.CC0MusicListActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A free-music album lists the stand-in's tracks, plays and pauses one through CCMusicService, and reports a failed stream. */
@RunWith(RobolectricTestRunner.class)
public class CC0MusicListTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void albumListsTracksAndPlaysAndPausesOne() throws Exception {
        AppHost.setUpDevice();
        // the YouTube tab's "Free Music" section opens the album
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        ((BottomNavigationView) top.findViewById(R.id.top_level_tabs)).setSelectedItemId(R.id.tab_youtube);
        RecyclerView feed = top.findViewById(R.id.fragment_new_youtube_recycler_view);
        // runUntil reports whether the condition became true in time, so asserting on it fails at
        // once if the feed never fills.
        assertTrue(AppHost.runUntil(Duration.ofSeconds(20), () -> feed.getAdapter().getItemCount() > 0));
        RecyclerView freeMusic = null;
        // A 20000-pixel-tall layout makes every feed row a child at once, so the loop below can
        // scan all the sections through getChildAt.
        layout(feed, 20000);
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView title = feed.getChildAt(i).findViewById(R.id.new_youtube_item_recycler_view_title);
            if (title != null && "Free Music".contentEquals(title.getText())) {
                // The nested horizontal list also has to be laid out before it has child views to
                // click.
                freeMusic = layout(feed.getChildAt(i).findViewById(R.id.new_youtube_item_recycler_view_recycler), 400);
            }
        }
        // freeMusic stays null if no section carries that title, and this line then throws.
        freeMusic.getChildAt(0).findViewById(R.id.new_youtube_sub_item_title).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals("calm_piano.json", intent.getStringExtra(CC0MusicListActivity.CC0_NAME_KEY));
        CC0MusicListActivity activity = Robolectric.buildActivity(CC0MusicListActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("CC0");
        PlayerContract.PlayerState presenter = ((MusicListFragment) fragment).presenter;
        // At least two tracks must have loaded, because titles 0 and 1 are read next.
        assertTrue(AppHost.runUntil(Duration.ofSeconds(20), () -> presenter.getCount() >= 2));
        assertEquals("First Light", presenter.getTitle(0));
        assertEquals("Still Water", presenter.getTitle(1));

        // On a track that is not open, openOrTogglePlay opens it and starts playback. Called again
        // on the playing track, it pauses it, as the third call below shows.
        presenter.openOrTogglePlay(1);
        AppHost.run(Duration.ofSeconds(1));
        assertTrue(presenter.isPlaying(1));
        // one player at a time: a local song closes the free music, free music pauses the song
        MusicUtils.playAll(top, DeviceUtils.getSongIds(AppState.songs), 0, -1, DeviceUtils.SortType.NA, false);
        AppHost.run(Duration.ofSeconds(1));
        assertFalse(presenter.isPlaying(1));
        presenter.openOrTogglePlay(1);
        AppHost.run(Duration.ofSeconds(1));
        assertTrue(presenter.isPlaying(1));
        // Reopening the free-music track must in turn pause the local player.
        assertFalse(MusicUtils.isPlaying());
        presenter.openOrTogglePlay(1);
        AppHost.run(Duration.ofSeconds(1));
        assertFalse(presenter.isPlaying(1));

        // a track whose stream fails: the service reports the error and the list shows nothing playing
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        presenter.openOrTogglePlay(0);
        AppHost.run(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Player Error: "));
        assertFalse(presenter.isPlaying(0));
    }

    private static RecyclerView layout(RecyclerView list, int height) {
        // Returns the same list, so the call can be used inline where the laid-out list is needed.
        AppHost.layout(list, height);
        return list;
    }
}
