/*
 * Robolectric tests of the launcher's Karaoke tab and the screens it opens. The covered paths are
 * the song, artist and folder pages of its pager, the search screen, and the recordings page fed
 * from the database. A shared helper opens the tab and keeps the controller, activity and tab view
 * in fields for the rest of each test. Lists are read by binding each adapter position into a
 * fresh holder. Clicks need a manual layout first, and fragments pushed on top are reached as the
 * last entry of the activity's fragment list after the looper has run.
 */
package cos.mos.youtubeplayer.record;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.record.model.RecordedSong;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.record.ui.DetailSongsFragment;
import cos.mos.youtubeplayer.record.ui.SearchFragment;
import cos.mos.youtubeplayer.utils.AppDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Karaoke tab of the launcher over the media store stand-in's six sample songs. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeTabTest {
    /**
     * Runs once for the class, before any test opens the launcher.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    /**
     * Runs after each test to stop what that test started.
     */
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    private ActivityController<TopLevelActivity> controller;
    private TopLevelActivity activity;
    private View karaoke;

    /**
     * Must run first in each test: it fills controller, activity and karaoke, which every other
     * helper reads.
     */
    private void openKaraokeTab() throws Exception {
        AppHost.setUpDevice();
        controller = Robolectric.buildActivity(TopLevelActivity.class).setup();
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.top_level_tabs)).setSelectedItemId(R.id.tab_karaoke);
        AppHost.run(Duration.ofMillis(600));
        karaoke = activity.getSupportFragmentManager().findFragmentByTag("karaoke").getView();
    }

    /**
     * The pager changes page, then the looper runs 600 ms so the new page's list loads before it
     * is read.
     */
    private void page(int position) throws Exception {
        ((ViewPager) karaoke.findViewById(R.id.fragment_karaoke_view_pager)).setCurrentItem(position);
        AppHost.run(Duration.ofMillis(600));
    }

    /** The texts of one view in every row of the list, ad rows left out. */
    private static List<String> rows(View root, int listId, int textId) {
        // Every position is bound into its own new holder, so the read does not depend on which
        // rows are on screen.
        RecyclerView list = root.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(textId);
            // Rows whose layout lacks textId add nothing. Passing a song-title id or an
            // artist-title id therefore picks one kind of row out of a mixed list.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Same as rows() but for clicks: the list needs this 480x1600 layout, or the holder lookup
     * returns null.
     */
    private static void clickRow(View root, int listId, int position, int viewId) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /**
     * The looper runs first so a pending fragment transaction commits. The newest fragment is then
     * cast to the expected type, which throws if a different fragment ends up on top.
     */
    private <T extends Fragment> T top(Class<T> type) throws Exception {
        AppHost.run(Duration.ofMillis(600));
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return type.cast(fragments.get(fragments.size() - 1));
    }

    private void back() throws Exception {
        // Pops synchronously, then lets the looper settle so the tab bar's visibility reflects the
        // pop.
        activity.getSupportFragmentManager().popBackStackImmediate();
        AppHost.run(Duration.ofMillis(300));
    }

    @Test
    public void browsesSongsArtistsAndFoldersAndSingsOne() throws Exception {
        openKaraokeTab();
        // The tab opens on pager page 1, the all-songs page.
        assertEquals(1, ((ViewPager) karaoke.findViewById(R.id.fragment_karaoke_view_pager)).getCurrentItem());
        // The sample songs come back sorted by title.
        assertEquals(Arrays.asList("Blue Hour", "Low Tide", "Morning Light", "Neon Rain", "Open Road", "Quiet Harbour"),
                rows(karaoke, R.id.fragment_all_songs_recycler_view, R.id.fragment_all_songs_item_title));

        // Position 2 is "Morning Light" in the order asserted above, and the started Intent
        // carries it as the "music" extra.
        clickRow(karaoke, R.id.fragment_all_songs_recycler_view, 2, R.id.fragment_all_songs_item_right_button);
        Intent sing = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals("Morning Light", ((Song) sing.getParcelableExtra("music")).title);

        page(2);
        assertEquals(Arrays.asList("Ada Rivers", "Ben Okafor", "Clara Voss"),
                rows(karaoke, R.id.fragment_artists_recycler_view, R.id.fragment_artists_item_title));
        clickRow(karaoke, R.id.fragment_artists_recycler_view, 1, 0);
        // Clicking artist row 1, "Ben Okafor", pushes a detail fragment titled with that artist
        // and listing only that artist's songs.
        View detail = top(DetailSongsFragment.class).getView();
        assertEquals("Ben Okafor", ((Toolbar) detail.findViewById(R.id.detail_songs_fragment_toolbar)).getTitle());
        assertEquals(Arrays.asList("Blue Hour", "Neon Rain"),
                rows(detail, R.id.detail_songs_fragment_recycler_view, R.id.fragment_all_songs_item_title));
        // While the detail is on top, the launcher's tab bar is hidden and the detail draws an
        // opaque background. After back() the bar returns.
        assertEquals(View.GONE, activity.findViewById(R.id.top_level_tabs).getVisibility());
        assertEquals(PixelFormat.OPAQUE, detail.getBackground().getOpacity());
        back();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_level_tabs).getVisibility());

        page(3);
        List<String> folders = rows(karaoke, R.id.fragment_folder_recycler_view, R.id.fragment_folder_item_title);
        assertEquals(2, folders.size());
        // The folder is found by title, so only the count of two is tied to the data and not the
        // order of the folders.
        clickRow(karaoke, R.id.fragment_folder_recycler_view, folders.indexOf("Evenings"), 0);
        detail = top(DetailSongsFragment.class).getView();
        assertEquals(Arrays.asList("Low Tide", "Neon Rain", "Quiet Harbour"),
                rows(detail, R.id.detail_songs_fragment_recycler_view, R.id.fragment_all_songs_item_title));
    }

    @Test
    public void searchFindsSongsAndArtistsByWhatIsTyped() throws Exception {
        openKaraokeTab();
        // The search screen is opened through the launcher's menu and reached as the top fragment.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        View search = top(SearchFragment.class).getView();
        SearchView field = search.findViewById(R.id.fragment_search_search_view);
        // the search covers the Karaoke page and takes the touches it is given
        assertEquals(PixelFormat.OPAQUE, search.getBackground().getOpacity());
        assertTrue(search.isClickable());

        // The second argument false means the query is not submitted. Results come from typing
        // alone, after 600 ms of looper time.
        field.setQuery("light", false);
        AppHost.run(Duration.ofMillis(600));
        assertEquals(Arrays.asList("Morning Light"),
                rows(search, R.id.fragment_search_recycler_view, R.id.fragment_all_songs_item_title));
        // An empty artist list shows that "light" matched no artist.
        assertEquals(Arrays.asList(),
                rows(search, R.id.fragment_search_recycler_view, R.id.fragment_artists_item_title));
        // Position 1 of the search list holds the song, and its right button starts the record
        // screen for "Morning Light".
        clickRow(search, R.id.fragment_search_recycler_view, 1, R.id.fragment_all_songs_item_right_button);
        Intent sing = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals("Morning Light", ((Song) sing.getParcelableExtra("music")).title);

        // a query cleared before its search is done leaves no results behind
        field.setQuery("rain", false);
        // "rain" is replaced by an empty query before any looper time passes.
        field.setQuery("", false);
        AppHost.run(Duration.ofMillis(600));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.fragment_search_recycler_view)).getAdapter().getItemCount());

        // A query matching nothing empties the list.
        field.setQuery("zzz", false);
        AppHost.run(Duration.ofMillis(600));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.fragment_search_recycler_view)).getAdapter().getItemCount());

        field.setQuery("clara", false);
        AppHost.run(Duration.ofMillis(600));
        assertEquals(Arrays.asList("Clara Voss"),
                rows(search, R.id.fragment_search_recycler_view, R.id.fragment_artists_item_title));
        // Position 1 of the search list is the artist "Clara Voss", whose detail lists her two
        // songs.
        clickRow(search, R.id.fragment_search_recycler_view, 1, 0);
        View detail = top(DetailSongsFragment.class).getView();
        assertEquals(Arrays.asList("Low Tide", "Quiet Harbour"),
                rows(detail, R.id.detail_songs_fragment_recycler_view, R.id.fragment_all_songs_item_title));
    }

    @Test
    public void recordingsListShowsSavedRecordingsAndDropsADeletedOne() throws Exception {
        openKaraokeTab();
        // The "JumpToRecord" extra switches the pager to page 0, the recordings page. With no
        // recordings yet, its empty indicator shows.
        controller.newIntent(new Intent(activity, TopLevelActivity.class).putExtra("JumpToRecord", true));
        final View empty = karaoke.findViewById(R.id.fragment_list_record_no_song_indicator);
        AppHost.runUntil(Duration.ofSeconds(5), () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewPager) karaoke.findViewById(R.id.fragment_karaoke_view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Recordings point at real files in this folder on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "Free Music");
        dir.mkdirs();
        final RecordedSong first = recording(dir, "First take", 1000L);
        final RecordedSong second = recording(dir, "Second take", 2000L);
        // The inserts run on a worker thread, which is joined so both rows exist before the looper
        // is run to pick them up.
        Thread insert = new Thread(() -> {
            first.id = AppDatabase.getInstance().getRecordedSongDao().insert(first);
            second.id = AppDatabase.getInstance().getRecordedSongDao().insert(second);
        });
        insert.start();
        insert.join();
        AppHost.runUntil(Duration.ofSeconds(5), () -> recordings().size() == 2);
        // The take with the larger timestamp (2000 over 1000) is listed first, and the empty
        // indicator is hidden once rows exist.
        assertEquals(Arrays.asList("Second take", "First take"), recordings());
        assertEquals(View.GONE, karaoke.findViewById(R.id.fragment_list_record_no_song_indicator).getVisibility());

        clickRow(karaoke, R.id.fragment_list_record_recycler_view, 1, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayRecordActivity.class.getName(), play.getComponent().getClassName());
        // Clicking row 1 passes 1 as "INIT_ID", the clicked row's position in the list.
        assertEquals(1, play.getIntExtra("INIT_ID", -1));

        // Deleting the second take through the DAO removes it from the list with no action in the
        // UI.
        Thread delete = new Thread(() -> AppDatabase.getInstance().getRecordedSongDao().delete(second));
        delete.start();
        delete.join();
        AppHost.runUntil(Duration.ofSeconds(5), () -> recordings().size() == 1);
        assertEquals(Arrays.asList("First take"), recordings());
    }

    /**
     * Titles of the recordings page, in list order.
     */
    private List<String> recordings() {
        return rows(karaoke, R.id.fragment_list_record_recycler_view, R.id.fragment_list_record_item_title);
    }

    /**
     * Builds an unsaved record for a new empty .aac file in dir. The createNewFile assertion fails
     * if the file already exists.
     */
    private static RecordedSong recording(File dir, String name, long timestamp) throws Exception {
        File file = new File(dir, name + ".aac");
        assertTrue(file.createNewFile());
        RecordedSong song = new RecordedSong();
        song.path = file.getPath();
        song.name = name;
        song.timestamp = timestamp;
        return song;
    }
}
