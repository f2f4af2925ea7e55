/*
 * Writes played videos into local playlist 1 with backdated play times, then opens RecentActivity
 * and checks its rows. Rows are grouped under day headers, a single video is deleted from its row
 * menu, and the rest are deleted with select-all. A second test checks that a stale video the
 * server no longer knows is left out. The helpers share one path: played inserts data off the main
 * thread, open builds the activity and lays out its list, and text reads a row as header or title.
 * Each test advances the main looper's clock by twelve hours first, so that plays from minutes
 * earlier fall on the same day.
 */
package cos.mos.youtubeplayer;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSystem;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cos.mos.youtubeplayer.cache.HostSettings;
import cos.mos.youtubeplayer.utils.AppDatabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recently played videos grouped by day; one deleted from its row menu, the rest at once. */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    private static String thumbnail() {
        return HostSettings.content("http://media-cdn.example/free_music/pic/video.png");
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    /**
     * blockingAwait makes the caller wait until the rows are written on the io scheduler.
     */
    private static void played(final String videoId, final long secondsAgo) {
        Completable.fromAction(() -> insertPlayed(videoId, secondsAgo)).subscribeOn(Schedulers.io()).blockingAwait();
    }

    private static void insertPlayed(String videoId, long secondsAgo) {
        // now comes from Robolectric's clock, so play times line up with the clock advanced in the
        // tests.
        long now = ShadowSystem.currentTimeMillis() / 1000;
        AppDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO CachedVideo (vid, title, thumbnail_url, large_thumbnail_url, viewed_count, time_stamp) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{videoId, "Title " + videoId, thumbnail(), thumbnail(), 1, System.currentTimeMillis() / 1000});
        // Recent plays are kept as entries of local playlist 1, and videos added here show up in
        // RecentActivity.
        AppDatabase.getInstance().getVideoCacheDao().insertItem(1L, videoId);
        // The entry's time_stamp is set to now minus secondsAgo; for example, 60 gives a play one
        // minute before the device clock.
        AppDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE LocalPlaylist_CachedVideo SET time_stamp = ? WHERE vid = ? AND localplaylist_id = 1",
                new Object[]{now - secondsAgo, videoId});
    }

    /**
     * Child index stands for adapter position only because open lays the list out tall enough for
     * every row to be a child.
     */
    private static String text(RecyclerView list, int position) {
        TextView header = list.getChildAt(position).findViewById(R.id.recent_section_header);
        // A header row returns its header text; any other row is read through list_item_title.
        if (header != null) return header.getText().toString();
        return ((TextView) list.getChildAt(position).findViewById(R.id.list_item_title)).getText().toString();
    }

    /** Opens RecentActivity and lays its list out. */
    private static RecentActivity open() throws InterruptedException {
        RecentActivity activity = Robolectric.buildActivity(RecentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecentActivity.class)).setup().get();
        AppHost.run(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.recent_activity_recycler_view);
        // A height of 5000 px keeps all rows in this data laid out as children, which text and
        // getChildAt rely on.
        AppHost.layout(list, 5000);
        return activity;
    }

    @Test
    public void groupsByDayAndDeletesTheSelected() throws Exception {
        AppHost.setUpDevice();
        // the device clock at noon, so that the videos played minutes ago are today's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12));
        AppHost.run(Duration.ofMillis(500));
        played("video000001", 60);
        played("video000002", 120);
        played("video000003", 3 * 24 * 3600);
        RecentActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recent_activity_recycler_view);
        // Five rows: "Today", video000001 (60 s ago), video000002 (120 s ago), the header for
        // three days ago, then video000003.
        assertEquals(5, list.getAdapter().getItemCount());
        // The expected header is the month.day and short weekday, in the US locale, of the clock
        // time three days earlier.
        String threeDaysAgo = new SimpleDateFormat("MM.dd E", Locale.US)
                .format(new Date(ShadowSystem.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        assertEquals("Today", text(list, 0));
        assertEquals(threeDaysAgo, text(list, 3));
        assertEquals("Title video000003", text(list, 4));

        // a row menu's Delete removes its video: it is gone after reopening
        list.getChildAt(4).findViewById(R.id.list_item_menu).performClick();
        // The row menu opens as a popup in its own window, so the most recently added window is
        // taken as the menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The menu's ListView is reached as the first child of the first child of that window's
        // root.
        ListView menu = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
        // The delete entry is found by its item id, not by position, so a change in menu order
        // does not break the test.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.menu_itemlist_item_delete) {
                menu.performItemClick(null, i, i);
            }
        }
        AppHost.run(Duration.ofSeconds(1));
        // The activity is reopened so the count reflects what is stored, not just the old
        // adapter's state.
        activity = open();
        list = activity.findViewById(R.id.recent_activity_recycler_view);
        // Three rows remain: "Today" and the two videos from today; the older header goes with its
        // only video.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Title video000002", text(list, 2));

        // The three calls enter selection mode, select every row and delete them, in that order.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.recent_menu_select));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.recent_menu_select_all));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.recent_menu_delete));
        AppHost.run(Duration.ofSeconds(1));
        // list is the reopened activity's list, so the deletion must reach this adapter.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_activity_empty).getVisibility());
    }

    @Test
    public void leavesOutARecentVideoWhoseDetailsAreGone() throws Exception {
        AppHost.setUpDevice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12));
        AppHost.run(Duration.ofMillis(500));
        played("video000001", 60);
        // days old, so its stale details are asked of the server, which no longer knows it
        played("gone0000000", 3 * 24 * 3600);
        // A time_stamp of 0 makes the cached details as old as possible, so RecentActivity asks
        // the server for them again.
        Completable.fromAction(() -> AppDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE CachedVideo SET time_stamp = 0 WHERE vid = ?", new Object[]{"gone0000000"}))
                .subscribeOn(Schedulers.io()).blockingAwait();
        RecentActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recent_activity_recycler_view);
        // Two rows: "Today" and video000001; the unknown video and its day header are both gone.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Today", text(list, 0));
        assertEquals("Title video000001", text(list, 1));
    }
}
