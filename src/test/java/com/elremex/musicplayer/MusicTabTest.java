/*
 * Drives the Music tab of TopLevelActivity under Robolectric and checks that clicks on song rows,
 * the now-playing card, the panel, the queue, menus and dialogs change both the playback state
 * MusicUtils reports and the rows the lists show. Each test first calls open(), which prepares the
 * device through AppHost, launches the activity and keeps the activity, its controller and the tab
 * fragment in fields. The server is started once per class, and the hosted services are destroyed
 * after each test. Robolectric runs no queued work by itself, so each step that triggers work is
 * followed by AppHost.run to drain the main looper and deliver started service intents, and by
 * AppHost.layout before rows are looked up by adapter position.
 */
package com.elremex.musicplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elremex.musicplayer.adapters.QueueAdapter;
import com.elremex.musicplayer.adapters.SongAdapter;
import com.elremex.musicplayer.activities.LockScreenActivity;
import com.elremex.musicplayer.broadcast.CarMediaStatusReceiver;
import com.elremex.musicplayer.fragments.AlbumFragment;
import com.elremex.musicplayer.fragments.AlbumsFragment;
import com.elremex.musicplayer.fragments.ArtistsFragment;
import com.elremex.musicplayer.fragments.FoldersFragment;
import com.elremex.musicplayer.fragments.HomeFragment2;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment2;
import com.elremex.musicplayer.fragments.PlaylistDoodleFragment;
import com.elremex.musicplayer.fragments.SongsFragment;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.widgets.CircularSeekBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.List;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.MusicTabFragment;
import cos.mos.youtubeplayer.TopLevelActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * The Music tab of TopLevelActivity on the stand-in store's six songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTabTest {
    /**
     * Runs after every test so the player threads of the hosted services stop before the next test
     * prepares the device again; setUpDevice also stops any services still left running.
     */
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    /**
     * The activity under its support-library base type, used for system services, strings, layout
     * and back presses; it is null until open() sets it.
     */
    private AppCompatActivity host;
    /**
     * Controller of the launched activity, kept so a test can deliver a new intent to the running
     * activity or recreate it as a rotation would.
     */
    private ActivityController<TopLevelActivity> launcher;
    /**
     * The fragment the activity adds under the tag "music"; every lookup of the card, panel, queue
     * and library pages starts from its view.
     */
    private MusicTabFragment tab;

    /**
     * Static, so it runs once per class; AppHost.startServer creates the server only on its first
     * call and on later calls just points the app at it again.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    /**
     * Every test must call this first, since the fields are null until it runs. The device
     * (database, permissions, media store songs, hosted services) is prepared before the activity
     * is built, so the tab's first query already finds the six songs.
     */
    private void open() throws Exception {
        AppHost.setUpDevice();
        // setup() takes the activity through create, start and resume, so its fragments have views
        // when the tag lookup below runs.
        launcher = Robolectric.buildActivity(TopLevelActivity.class).setup();
        host = launcher.get();
        tab = (MusicTabFragment) host.getSupportFragmentManager().findFragmentByTag("music");
        // Gives the loaders time to fill the lists: run steps 50 ms at a time while its counter
        // stays at or above zero, so 3 seconds become 61 slices of main-looper time, each followed
        // by 10 ms of real sleep for background threads.
        AppHost.run(Duration.ofSeconds(3));
    }

    /**
     * Follows one song from the songs list through the card, panel and queue, back out again, and
     * on to its notification; each step depends on the state the one before left.
     */
    @Test
    public void songPlaysOnCardPanelAndQueue() throws Exception {
        open();
        // Without a measured and laid-out window the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; AppHost.layout gives it a 1080 by 1920
        // screen.
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        ViewPager pager = tab.getHomeFragment().getView().findViewById(R.id.viewpager);
        RecyclerView songs = pager.findViewById(R.id.recyclerview);
        // getSongCount counts only songs, so this holds whatever extra rows the adapter mixes in.
        assertEquals(6, ((SongAdapter) songs.getAdapter()).getSongCount());
        // every song row shows its art or the placeholder, the rows after the ad row too
        for (int i = 1; i < songs.getAdapter().getItemCount(); i++) {
            // A row without the thumbnail view passes the check below; a row with one must have a
            // drawable set.
            ImageView art = songs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_song_thumbnail);
            assertTrue(art == null || art.getDrawable() != null);
        }
        // Position 1 is the row the tests use as a song throughout; the art loop above also starts
        // there, skipping position 0.
        View row = songs.findViewHolderForAdapterPosition(1).itemView;
        String title = ((TextView) row.findViewById(R.id.song_title)).getText().toString();
        row.performClick();
        AppHost.run(Duration.ofSeconds(1));
        View card = tab.getView().findViewById(R.id.nowplaying_card_container);
        assertEquals(title, ((TextView) card.findViewById(R.id.title)).getText().toString());
        // The playing state is read from MusicUtils, so true here means the click reached the
        // playback service, not only the card.
        assertTrue(MusicUtils.isPlaying());

        // the card opens the panel, the panel the queue
        card.findViewById(R.id.topContainer).performClick();
        // The panel's first child is the part that opens and closes, so its visibility is the test
        // of whether the panel is shown.
        AppHost.run(Duration.ofMillis(500));
        ViewGroup panel = tab.getView().findViewById(R.id.quick_controls_container);
        assertTrue(panel.getChildAt(0).getVisibility() == View.VISIBLE);
        assertEquals(title, ((TextView) panel.findViewById(R.id.song_title)).getText().toString());
        panel.findViewById(R.id.btn_play_queue).performClick();
        // Laid out again because the queue's list only appears after this click and has no bound
        // rows until it is measured.
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        ViewGroup queueView = tab.getView().findViewById(R.id.play_queue_container);
        RecyclerView queue = queueView.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, queue.getVisibility());
        assertEquals(6, queue.getAdapter().getItemCount());
        // A row as wide as its list shows that the queue rows fill the 1080 px width instead of
        // wrapping their content.
        assertEquals(queue.getWidth(), queue.getChildAt(0).getWidth());

        // jump to the third song, then remove the first
        long third = ((QueueAdapter) queue.getAdapter()).getItem(2).id;
        // The id is read before the click, so the check afterwards compares with the song that was
        // at position 2.
        queue.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.run(Duration.ofMillis(500));
        assertEquals(third, MusicUtils.getSongId());
        // Removing an entry ahead of the current one shrinks the queue from 6 to 5 while the
        // current song stays the one chosen above; the service's queue and the adapter are both
        // checked.
        queue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_del).performClick();
        AppHost.run(Duration.ofMillis(500));
        assertEquals(5, MusicUtils.getQueueIds(false).length);
        assertEquals(5, queue.getAdapter().getItemCount());
        assertEquals(third, MusicUtils.getSongId());

        // Back closes the queue, then the panel
        assertTrue(MessageDispatcher.handleBackPressed());
        // handleBackPressed closes one layer per call and returns true while it had something to
        // close: first the queue, then the panel; false at the end means nothing was left open.
        assertEquals(View.GONE, queueView.getChildAt(0).getVisibility());
        assertTrue(MessageDispatcher.handleBackPressed());
        AppHost.run(Duration.ofMillis(500));
        assertEquals(View.GONE, panel.getChildAt(0).getVisibility());
        assertEquals(false, MessageDispatcher.handleBackPressed());

        // the playing song's notification on the app's channel: a tap opens the panel through the
        // launcher; its close action pauses and takes it away
        NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken as the playing song's; it must be on the channel
        // the application class declares and carry the current track name as its title.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MusicPlayerApp.channelId, shown.getChannelId());
        assertEquals(MusicUtils.getTrackName(), shadowOf(shown).getContentTitle());
        // The intent saved inside the content PendingIntent is delivered to the running activity
        // as a new intent, as a tap would, and must reopen the panel closed above.
        launcher.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        AppHost.run(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, panel.getChildAt(0).getVisibility());
        // actions[0] is the close action: sending it pauses playback and removes the notification,
        // so the manager's list is empty 300 ms later.
        shown.actions[0].actionIntent.send();
        AppHost.run(Duration.ofMillis(300));
        assertEquals(false, MusicUtils.isPlaying());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Selects the page (0 songs, 1 playlists, 2 albums, 3 artists, 4 folders) and returns its list. */
    private RecyclerView list(int index, Class<?> pageClass) throws Exception {
        ViewPager pager = tab.getHomeFragment().getView().findViewById(R.id.viewpager);
        // false turns off the smooth scroll so the page becomes current at once; the looper run
        // lets the pager create the page fragment, and the layout binds its rows.
        pager.setCurrentItem(index, false);
        AppHost.run(Duration.ofMillis(300));
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        // Pages are child fragments of the home fragment, so the page is found by class rather
        // than by index; an AssertionError naming the class means no such page exists yet.
        for (Fragment page : tab.getHomeFragment().getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(page)) {
                return page.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError(pageClass);
    }

    /**
     * Detail pages (album, artist, folder, playlist, search) go into the activity's
     * music_container; laying out first binds their rows so songRows can count them.
     */
    private Fragment shownDetail() {
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        return host.getSupportFragmentManager().findFragmentById(R.id.music_container);
    }

    private static String toolbarTitle(Fragment detail) {
        // String.valueOf turns a missing title into "null" instead of throwing, so an empty
        // toolbar fails the caller's equals check.
        return String.valueOf(((Toolbar) detail.getView().findViewById(R.id.toolbar)).getTitle());
    }

    private static int songRows(Fragment detail) {
        RecyclerView list = detail.getView().findViewById(R.id.recyclerview);
        // Uses the adapter's song count rather than the bound child views, so ad or header rows do
        // not change the number.
        return ((SongAdapter) list.getAdapter()).getSongCount();
    }

    /**
     * Opens one entry from each of the albums, artists and folders pages and the search page,
     * checking each detail's title and song count; Back between them returns to the library before
     * the next page is chosen.
     */
    @Test
    public void libraryPagesOpenTheirDetails() throws Exception {
        open();
        AppHost.layout(host.getWindow().getDecorView(), 1920);

        // albums: three; the first opens with its two songs
        RecyclerView albums = list(2, AlbumsFragment.class);
        // Ad rows are subtracted because the albums adapter can mix them in; the artists count
        // below is compared without that step.
        assertEquals(3, albums.getAdapter().getItemCount() - adRows(albums));
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.run(Duration.ofMillis(500));
        Fragment album = shownDetail();
        assertTrue(album instanceof AlbumFragment);
        assertEquals("City Nights", toolbarTitle(album));
        assertEquals(2, songRows(album));
        // Back pops the detail so the next list() call finds the library pager shown again.
        host.onBackPressed();
        AppHost.run(Duration.ofMillis(500));

        // artists: three; Clara Voss has two songs
        RecyclerView artists = list(3, ArtistsFragment.class);
        assertEquals(3, artists.getAdapter().getItemCount());
        // Position 2 is the row the test expects to be Clara Voss.
        artists.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.run(Duration.ofMillis(500));
        Fragment artist = shownDetail();
        assertEquals("Clara Voss", toolbarTitle(artist));
        assertEquals(2, songRows(artist));
        host.onBackPressed();
        AppHost.run(Duration.ofMillis(500));

        // folders: info row and two folders; Evenings holds three songs
        RecyclerView folders = list(4, FoldersFragment.class);
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        View evenings = null;
        // The folder is found by title rather than by position, because the info row comes first;
        // rows without folder_title give null and are passed over, and the last match wins.
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            TextView title = folders.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.folder_title);
            if (title != null && "Evenings".contentEquals(title.getText())) {
                evenings = folders.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        evenings.performClick();
        AppHost.run(Duration.ofMillis(500));
        Fragment folder = shownDetail();
        // A folder opens in the same PlaylistDetailFragment type used for playlists.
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
        // The search field is the toolbar's EditText child; setting its text runs the query, and
        // "tide" must match two songs.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) ((EditText) bar.getChildAt(i)).setText("tide");
        }
        assertEquals(2, songRows(search));
    }

    /**
     * Counts rows whose view type is 2000 or above, which the tests treat as ad rows, so list
     * sizes can be compared without them.
     */
    private static int adRows(RecyclerView list) {
        int ads = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) >= 2000) ads++;
        }
        return ads;
    }

    /**
     * Starts a song, turns the screen off, checks that the app starts LockScreenActivity, then
     * drives next and play/pause from that screen.
     */
    @Test
    public void screenOffDuringPlaybackShowsTheLockScreen() throws Exception {
        open();
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        RecyclerView songs = list(0, SongsFragment.class);
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.run(Duration.ofSeconds(1));
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast reaches the receivers registered in the application; after 300 ms of
        // looper time, the activity start they made sits in the shadow's queue of started
        // activities.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.run(Duration.ofMillis(300));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        // The lock screen is built from the recorded intent, so it starts with whatever extras the
        // app put on it.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        AppHost.run(Duration.ofMillis(500));
        TextView title = lock.findViewById(R.id.song_title);
        assertEquals(MusicUtils.getTrackName(), title.getText().toString());
        // The id is taken before next so the check can show the service moved on, with the lock
        // screen's title following to the new track name.
        long first = MusicUtils.getSongId();
        lock.findViewById(R.id.next).performClick();
        AppHost.run(Duration.ofMillis(500));
        assertTrue(first != MusicUtils.getSongId());
        assertEquals(MusicUtils.getTrackName(), title.getText().toString());
        lock.findViewById(R.id.play_pause).performClick();
        AppHost.run(Duration.ofMillis(300));
        assertEquals(false, MusicUtils.isPlaying());
    }

    /** Clicks the item with the title in the popup menu shown last. */
    private void clickPopupItem(String title) throws Exception {
        // A popup menu is a window of its own, outside the activity's view tree, so the shadow
        // window manager's list of added views is searched, with the last one taken as the popup
        // just shown.
        WindowManager wm = (WindowManager) host.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched on the MenuItem title, so most callers pass the string resource
            // the menu uses; an AssertionError carrying the title means no item matched.
            if (title.equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                // performItemClick with a null view and the index as both position and id runs the
                // list's item listener as a tap would.
                menu.performItemClick(null, i, i);
                AppHost.run(Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if the tree holds
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Takes the MaterialDialog shown last and types into its input field; with an empty string the
     * caller can check that an empty name keeps the positive button disabled.
     */
    private static MaterialDialog dialog(String input) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        return dialog;
    }

    /**
     * Lays out first so bound rows exist, then matches on album_title; positions without a bound
     * holder are skipped, and null comes back when no row has the title, which the tests use to
     * show a playlist is gone.
     */
    private View rowTitled(RecyclerView list, String title) {
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView view = holder == null ? null : holder.itemView.findViewById(R.id.album_title);
            if (view != null && title.contentEquals(view.getText())) return holder.itemView;
        }
        return null;
    }

    /**
     * Creates, renames and deletes a user playlist from the playlists page, then opens a built-in
     * one.
     */
    @Test
    public void playlistsAreCreatedRenamedAndDeleted() throws Exception {
        open();
        RecyclerView lists = list(1, PlaylistDoodleFragment.class);
        // four built-ins, then the divider
        TextView recentlyAdded = lists.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_playlist_predefine_count);
        // The test expects the first built-in list's count to start with 6, the number of songs
        // the device was given.
        assertTrue(recentlyAdded.getText().toString().startsWith("6"));

        // Rows 0 to 3 are the built-in lists; row 4 is the divider holding the button that adds a
        // playlist.
        lists.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.fragment_playlist_split_line_add_new_playlist).performClick();
        AppHost.run(Duration.ofMillis(300));
        MaterialDialog create = dialog("");
        assertEquals(false, create.getActionButton(DialogAction.POSITIVE).isEnabled());
        // Typing "Road" enables the positive button; after the click the list shows the new
        // playlist as a row as wide as the list.
        dialog("Road").getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(Duration.ofMillis(500));
        View road = rowTitled(lists, "Road");
        assertEquals(lists.getWidth(), road.getWidth());

        // Each user playlist row has its own popup menu button; Rename opens a dialog with an
        // input field like the create dialog.
        road.findViewById(R.id.popup_menu).performClick();
        AppHost.run(Duration.ofMillis(300));
        clickPopupItem(host.getString(R.string.music_menu_rename));
        dialog("Trip").getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(Duration.ofMillis(500));
        assertTrue(rowTitled(lists, "Road") == null);
        View trip = rowTitled(lists, "Trip");

        trip.findViewById(R.id.popup_menu).performClick();
        AppHost.run(Duration.ofMillis(300));
        // Delete asks for confirmation in a second dialog, whose positive button the next line
        // clicks.
        clickPopupItem("Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(Duration.ofMillis(500));
        assertTrue(rowTitled(lists, "Trip") == null);

        // a built-in opens as a playlist page: the recently added songs
        lists.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.run(Duration.ofMillis(500));
        Fragment recent = shownDetail();
        // A built-in list opens in PlaylistDetailFragment2, not the type used for folders, with
        // its song count in parentheses at the end of the title.
        assertTrue(recent instanceof PlaylistDetailFragment2);
        assertTrue(toolbarTitle(recent).endsWith("(6)"));
        host.onBackPressed();
        AppHost.run(Duration.ofMillis(500));
        // After Back the container holds no fragment, so the detail was popped rather than hidden.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.music_container) == null);
    }

    /**
     * Renames a song through the tag dialog, first trying a blank title, then sets a sleep timer
     * from the panel's settings menu.
     */
    @Test
    public void tagsAreEditedAndTheSleepTimerIsSet() throws Exception {
        open();
        RecyclerView songs = list(0, SongsFragment.class);
        View row = songs.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.popup_menu).performClick();
        AppHost.run(Duration.ofMillis(300));
        clickPopupItem(host.getString(R.string.music_menu_tag));
        MaterialDialog tags = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText title = tags.getCustomView().findViewById(R.id.input1);
        // A single space counts as empty: the save is refused with the edit_tag_empty_not_allow
        // toast, and the same dialog is used again below.
        title.setText(" ");
        tags.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(host.getString(R.string.edit_tag_empty_not_allow), ShadowToast.getTextOfLatestToast());
        title.setText("Blue Moment");
        tags.getActionButton(DialogAction.POSITIVE).performClick();
        // Two seconds are given for the tag to be written and the list reloaded before row 1 is
        // read again.
        AppHost.run(Duration.ofSeconds(2));
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        TextView shown = songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.song_title);
        assertEquals("Blue Moment", shown.getText().toString());

        // the panel's settings: a 30-minute sleep timer
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.run(Duration.ofSeconds(1));
        // Message 1 is posted to the dispatcher's handler and handled during the following run,
        // before the panel's settings button is clicked.
        MessageDispatcher.getHandler().sendEmptyMessage(1);
        AppHost.run(Duration.ofMillis(500));
        tab.getView().findViewById(R.id.btn_setting).performClick();
        AppHost.run(Duration.ofMillis(300));
        clickPopupItem(host.getString(R.string.music_menu_sleep_timer));
        MaterialDialog timer = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CircularSeekBar) timer.getCustomView().findViewById(R.id.timer_seekbar)).setProgress(30);
        timer.getActionButton(DialogAction.POSITIVE).performClick();
        // setProgress(30) on the dialog's CircularSeekBar picks 30 minutes, so after OK the
        // remaining time must be 30 * 60 = 1800 seconds, give or take 2 for time passing in
        // between.
        assertEquals(30 * 60, MusicUtils.getSleepTimerRemaining(), 2);
    }

    /**
     * Opens the tag dialog, recreates the activity as a rotation does, and checks that the
     * fragment tagged EDIT_TAG comes back showing, with the same song's title in its first field.
     */
    @Test
    public void tagDialogIsShownAgainForTheSameSongAfterARotation() throws Exception {
        open();
        View row = list(0, SongsFragment.class).findViewHolderForAdapterPosition(1).itemView;
        String title = ((TextView) row.findViewById(R.id.song_title)).getText().toString();
        row.findViewById(R.id.popup_menu).performClick();
        AppHost.run(Duration.ofMillis(300));
        clickPopupItem(host.getString(R.string.music_menu_tag));
        // After recreate, launcher.get() returns the new activity, so the lookup below goes
        // through it; the host field still holds the old one.
        launcher.recreate();
        AppHost.run(Duration.ofMillis(500));
        DialogFragment again = (DialogFragment) launcher.get().getSupportFragmentManager().findFragmentByTag("EDIT_TAG");
        MaterialDialog tags = (MaterialDialog) again.getDialog();
        assertTrue(tags.isShowing());
        assertEquals(title, ((EditText) tags.getCustomView().findViewById(R.id.input1)).getText().toString());
    }

    /**
     * Checks that next, seek, repeat mode, favourite and play/pause on the panel and card go
     * through to the service and show up in what MusicUtils reports.
     */
    @Test
    public void panelControlsFollowTheService() throws Exception {
        open();
        RecyclerView songs = list(0, SongsFragment.class);
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.run(Duration.ofSeconds(1));
        MessageDispatcher.getHandler().sendEmptyMessage(1);
        AppHost.run(Duration.ofMillis(500));
        View panel = tab.getView().findViewById(R.id.quick_controls_container);
        TextView title = panel.findViewById(R.id.song_title);

        // next: the panel and the card show the new song
        long first = MusicUtils.getSongId();
        panel.findViewById(R.id.next).performClick();
        AppHost.run(Duration.ofMillis(500));
        assertTrue(first != MusicUtils.getSongId());
        assertEquals(MusicUtils.getTrackName(), title.getText().toString());
        View card = tab.getView().findViewById(R.id.nowplaying_card_container);
        assertEquals(MusicUtils.getTrackName(), ((TextView) card.findViewById(R.id.title)).getText().toString());

        // seek by dragging the bar
        SeekBar progress = panel.findViewById(R.id.song_progress);
        // The listener is called directly with fromUser true, as a drag would; 1500 ms lies inside
        // the 3000 ms length AppHost gives every MediaPlayer source, and playback may have moved
        // on since, hence at least 1500.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 1500, true);
        AppHost.run(Duration.ofMillis(100));
        assertTrue(MusicUtils.getPosition() >= 1500);

        // order mode: list, repeat one, repeat all, shuffle
        int mode = MusicUtils.getRepeatMode();
        panel.findViewById(R.id.btn_repeat).performClick();
        // Each click steps the mode by one and wraps after four: from 3 the next mode is 0.
        assertEquals((mode + 1) % 4, MusicUtils.getRepeatMode());

        // favourite toggles in the favourites store
        panel.findViewById(R.id.btn_favorite).performClick();
        // The first click adds the song to the favourites table and the second removes it, so the
        // query returns a row and then null.
        assertTrue(DoodleSQliteManager.getInstance().queryFavoriteSong(MusicUtils.getSongId()) != null);
        panel.findViewById(R.id.btn_favorite).performClick();
        assertTrue(DoodleSQliteManager.getInstance().queryFavoriteSong(MusicUtils.getSongId()) == null);

        // play/pause from the card
        card.findViewById(R.id.play_pause).performClick();
        AppHost.run(Duration.ofMillis(500));
        assertEquals(false, MusicUtils.isPlaying());
    }

    /**
     * Deletes the song in row 1 through its popup menu and checks that it leaves both the adapter
     * and AppState.songs, and stays out after the rows are rebuilt.
     */
    @Test
    public void deletedSongLeavesTheStoreAndTheList() throws Exception {
        open();
        RecyclerView songs = list(0, SongsFragment.class);
        // The adapter is taken before the delete, so a count of 5 shows this same adapter was
        // updated rather than replaced.
        SongAdapter adapter = (SongAdapter) songs.getAdapter();
        View row = songs.findViewHolderForAdapterPosition(1).itemView;
        String title = ((TextView) row.findViewById(R.id.song_title)).getText().toString();
        row.findViewById(R.id.popup_menu).performClick();
        AppHost.run(Duration.ofMillis(300));
        clickPopupItem(host.getString(R.string.music_menu_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(Duration.ofSeconds(1));
        assertEquals(5, adapter.getSongCount());
        for (Song song : AppState.songs) {
            assertTrue(!title.equals(song.title));
        }
        // rows rebuilt for a loaded ad keep the song out
        adapter.rebuildItems();
        AppHost.layout(host.getWindow().getDecorView(), 1920);
        // Rows left unbound after layout have no holder and are skipped; every bound row must show
        // some other title.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TextView shown = songs.findViewHolderForAdapterPosition(i) == null ? null
                    : songs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.song_title);
            assertTrue(shown == null || !title.contentEquals(shown.getText()));
        }
    }

    /**
     * Opens the volume overlay on the panel, checks that it both follows and sets the music stream
     * volume, then that the car media status action resolves to its receiver.
     */
    @Test
    public void volumeOverlayFollowsTheSystemVolume() throws Exception {
        open();
        RecyclerView songs = list(0, SongsFragment.class);
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.run(Duration.ofSeconds(1));
        MessageDispatcher.getHandler().sendEmptyMessage(1);
        AppHost.run(Duration.ofMillis(500));
        View panel = tab.getView().findViewById(R.id.quick_controls_container);
        panel.findViewById(R.id.btn_volume).performClick();
        AppHost.run(Duration.ofMillis(500));
        SeekBar slider = panel.findViewById(R.id.volumn_seekbar);
        AudioManager audio = (AudioManager) host.getSystemService(Context.AUDIO_SERVICE);
        // The slider counts in hundredths of a volume step, so its max is the stream's max volume
        // times 100; volume 3 shows as 300 below, and progress 520 sets volume 5.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100, slider.getMax());

        // a volume key elsewhere: the receiver tells the open overlay
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Only the broadcast tells the overlay about the new volume; setting the stream alone does
        // not move the slider.
        host.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        AppHost.run(Duration.ofMillis(300));
        assertEquals(300, slider.getProgress());

        // dragging the slider sets the music volume
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 520, true);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // the car's media status reaches its receiver
        List<ResolveInfo> car = host.getPackageManager().queryBroadcastReceivers(
                new Intent("com.google.android.gms.car.media.STATUS").setPackage(host.getPackageName()), 0);
        // The package set on the intent limits matching to this app's receivers; the first match
        // must be CarMediaStatusReceiver.
        assertEquals(CarMediaStatusReceiver.class.getName(), car.get(0).activityInfo.name);
    }
}
