package com.elremex.musicplayer;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elremex.musicplayer.adapters.QueueAdapter;
import com.elremex.musicplayer.adapters.SongAdapter;
import com.elremex.musicplayer.fragments.AlbumFragment;
import com.elremex.musicplayer.fragments.AlbumsFragment;
import com.elremex.musicplayer.fragments.ArtistsFragment;
import com.elremex.musicplayer.fragments.FoldersFragment;
import com.elremex.musicplayer.fragments.HomeFragment2;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment;
import com.elremex.musicplayer.messaging.MessageDispatcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.MusicTabFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Music tab on the stand-in store's six songs. TopLevelActivity does not build yet (other
 * tabs), so the tab is hosted in a plain activity that makes the same MessageDispatcher calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MusicPlayerApp.class)
public class MusicTabTest {
    private AppCompatActivity host;
    private MusicTabFragment tab;

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    private void open() throws Exception {
        AppHost.setUpDevice();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.fragment_container);
        host.setContentView(container);
        MessageDispatcher.setActivity(host);
        tab = new MusicTabFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab).commitNow();
        AppHost.run(Duration.ofSeconds(3));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void songPlaysOnCardPanelAndQueue() throws Exception {
        open();
        layout(host.getWindow().getDecorView());
        ViewPager pager = tab.getHomeFragment().getView().findViewById(R.id.viewpager);
        RecyclerView songs = pager.findViewById(R.id.recyclerview);
        assertEquals(6, ((SongAdapter) songs.getAdapter()).getSongCount());
        View row = songs.findViewHolderForAdapterPosition(1).itemView;
        String title = ((TextView) row.findViewById(R.id.song_title)).getText().toString();
        row.performClick();
        AppHost.run(Duration.ofSeconds(1));
        View card = tab.getView().findViewById(R.id.nowplaying_card_container);
        assertEquals(title, ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertTrue(MusicUtils.isPlaying());

        // the card opens the panel, the panel the queue
        card.findViewById(R.id.topContainer).performClick();
        AppHost.run(Duration.ofMillis(500));
        ViewGroup panel = tab.getView().findViewById(R.id.quick_controls_container);
        assertTrue(panel.getChildAt(0).getVisibility() == View.VISIBLE);
        assertEquals(title, ((TextView) panel.findViewById(R.id.song_title)).getText().toString());
        panel.findViewById(R.id.btn_play_queue).performClick();
        layout(host.getWindow().getDecorView());
        ViewGroup queueView = tab.getView().findViewById(R.id.play_queue_container);
        RecyclerView queue = queueView.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, queue.getVisibility());
        assertEquals(6, queue.getAdapter().getItemCount());

        // jump to the third song, then remove the first
        long third = ((QueueAdapter) queue.getAdapter()).getItem(2).id;
        queue.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.run(Duration.ofMillis(500));
        assertEquals(third, MusicUtils.getSongId());
        queue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_del).performClick();
        AppHost.run(Duration.ofMillis(500));
        assertEquals(5, MusicUtils.getQueueIds(false).length);
        assertEquals(5, queue.getAdapter().getItemCount());
        assertEquals(third, MusicUtils.getSongId());

        // Back closes the queue, then the panel
        assertTrue(MessageDispatcher.handleBackPressed());
        assertEquals(View.GONE, queueView.getChildAt(0).getVisibility());
        assertTrue(MessageDispatcher.handleBackPressed());
        AppHost.run(Duration.ofMillis(500));
        assertEquals(View.GONE, panel.getChildAt(0).getVisibility());
        assertEquals(false, MessageDispatcher.handleBackPressed());
    }

    /** Selects the page (0 songs, 1 playlists, 2 albums, 3 artists, 4 folders) and returns its list. */
    private RecyclerView list(int index, Class<?> pageClass) throws Exception {
        ViewPager pager = tab.getHomeFragment().getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(index, false);
        AppHost.run(Duration.ofMillis(300));
        layout(host.getWindow().getDecorView());
        for (Fragment page : tab.getHomeFragment().getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(page)) {
                return page.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError(pageClass);
    }

    private Fragment shownDetail() {
        layout(host.getWindow().getDecorView());
        return host.getSupportFragmentManager().findFragmentById(R.id.music_container);
    }

    private static String toolbarTitle(Fragment detail) {
        return String.valueOf(((Toolbar) detail.getView().findViewById(R.id.toolbar)).getTitle());
    }

    private static int songRows(Fragment detail) {
        RecyclerView list = detail.getView().findViewById(R.id.recyclerview);
        return ((SongAdapter) list.getAdapter()).getSongCount();
    }

    @Test
    public void libraryPagesOpenTheirDetails() throws Exception {
        open();
        layout(host.getWindow().getDecorView());

        // albums: three; the first opens with its two songs
        RecyclerView albums = list(2, AlbumsFragment.class);
        assertEquals(3, albums.getAdapter().getItemCount() - adRows(albums));
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.run(Duration.ofMillis(500));
        Fragment album = shownDetail();
        assertTrue(album instanceof AlbumFragment);
        assertEquals("City Nights", toolbarTitle(album));
        assertEquals(2, songRows(album));
        host.onBackPressed();
        AppHost.run(Duration.ofMillis(500));

        // artists: three; Clara Voss has two songs
        RecyclerView artists = list(3, ArtistsFragment.class);
        assertEquals(3, artists.getAdapter().getItemCount());
        artists.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.run(Duration.ofMillis(500));
        Fragment artist = shownDetail();
        assertEquals("Clara Voss", toolbarTitle(artist));
        assertEquals(2, songRows(artist));
        host.onBackPressed();
        AppHost.run(Duration.ofMillis(500));

        // folders: info row and two folders; Evenings holds three songs
        RecyclerView folders = list(4, FoldersFragment.class);
        layout(host.getWindow().getDecorView());
        View evenings = null;
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            TextView title = folders.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.folder_title);
            if (title != null && "Evenings".contentEquals(title.getText())) {
                evenings = folders.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        evenings.performClick();
        AppHost.run(Duration.ofMillis(500));
        Fragment folder = shownDetail();
        assertTrue(folder instanceof PlaylistDetailFragment);
        assertEquals(3, songRows(folder));
        host.onBackPressed();
        AppHost.run(Duration.ofMillis(500));

        // search from the library's menu: "tide" finds Clara Voss's two songs
        tab.getHomeFragment().onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        AppHost.run(Duration.ofMillis(500));
        Fragment search = shownDetail();
        assertTrue(search instanceof HomeFragment2);
        Toolbar bar = search.getView().findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) ((EditText) bar.getChildAt(i)).setText("tide");
        }
        assertEquals(2, songRows(search));
    }

    private static int adRows(RecyclerView list) {
        int ads = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) >= 2000) ads++;
        }
        return ads;
    }
}
