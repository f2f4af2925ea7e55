package cos.mos.youtubeplayer.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cos.mos.youtubeplayer.contract.PlayerContract;
import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.CC0MusicListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Y9: a free-music album lists the stand-in's tracks, plays and pauses one through CCMusicService, and reports a failed stream. */
@RunWith(RobolectricTestRunner.class)
public class CC0MusicListTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void albumListsTracksAndPlaysAndPausesOne() throws Exception {
        AppHost.setUpDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CC0MusicListActivity.class)
                .putExtra(CC0MusicListActivity.CC0_NAME_KEY, "calm_piano.json")
                .putExtra(CC0MusicListActivity.CC0_TITLE_KEY, "Calm Piano");
        CC0MusicListActivity activity = Robolectric.buildActivity(CC0MusicListActivity.class, intent).setup().get();
        AppHost.run(Duration.ofSeconds(2));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("CC0");
        PlayerContract.PlayerState presenter = ((MusicListFragment) fragment).presenter;
        assertTrue(presenter.getCount() >= 2);
        assertEquals("First Light", presenter.getTitle(0));
        assertEquals("Still Water", presenter.getTitle(1));

        presenter.setPosition(1);
        AppHost.run(Duration.ofSeconds(1));
        assertTrue(presenter.isCurrent(1));
        presenter.setPosition(1);
        AppHost.run(Duration.ofSeconds(1));
        assertFalse(presenter.isCurrent(1));

        // a track whose stream fails: the service reports the error and the list shows nothing playing
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        presenter.setPosition(0);
        AppHost.run(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Player Error: "));
        assertFalse(presenter.isCurrent(0));
    }
}
