/*
 * End-to-end Robolectric journey through the karaoke flow, with one activity handing an Intent to
 * the next. The Karaoke tab starts the record screen, which starts the preview, which sends an
 * Intent back to the launcher, which starts the player. Each hop reads the Intent the previous
 * activity started and builds the next activity from it. The main looper is driven through AppHost
 * after each action so posted work and dialogs settle before the next lookup. The title "Morning
 * Light" is checked at every stage, so it follows the same song from the catalogue row to the
 * saved take and its player.
 */
package cos.mos.youtubeplayer.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;
import stubs.media.AudioDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the launcher: sing a song of the Karaoke tab, preview and save the take, find it in the list, play it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioDevice.WavExtractor.class, AudioDevice.Speaker.class})
public class KaraokeJourneyTest {
    // Runs once for the whole class, before any activity is built.
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    // Runs after each test so services started by one test do not carry into the next.
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    // Clicks a row, or one view inside it when viewId is non-zero; viewId 0 means the row itself.
    private static void clickRow(View root, int listId, int position, int viewId) {
        RecyclerView list = root.findViewById(listId);
        // The list is measured and laid out at 480x1600 by hand because the holder lookup below
        // only finds rows that have been laid out. Without this, the lookup returns null and the
        // click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    private static DialogFragment dialog(Fragment parent, String tag) {
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the main looper until the activity starts another one. */
    private static Intent next(android.app.Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppHost.run(Duration.ofMillis(200));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void recordsASongOfTheKaraokeTabAndPlaysTheSavedTake() throws Exception {
        // The audio device is installed after the device set-up and before the launcher is built,
        // so the record and preview screens run against it.
        AppHost.setUpDevice();
        AudioDevice.install();
        ActivityController<TopLevelActivity> top = Robolectric.buildActivity(TopLevelActivity.class).setup();
        ((BottomNavigationView) top.get().findViewById(R.id.top_level_tabs)).setSelectedItemId(R.id.tab_karaoke);
        AppHost.run(Duration.ofMillis(600));
        View karaoke = top.get().getSupportFragmentManager().findFragmentByTag("karaoke").getView();
        // Row 2's right-hand button is the sing action; the title assertion on the record screen
        // confirms which song it was.
        clickRow(karaoke, R.id.fragment_all_songs_recycler_view, 2, R.id.fragment_all_songs_item_right_button);

        // The record activity is built from the exact Intent the tab started, so its extras reach
        // the record screen unchanged.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, shadowOf(top.get()).getNextStartedActivity()).setup().get();
        AppHost.run(Duration.ofMillis(600));
        Fragment recordFragment = record.getSupportFragmentManager().findFragmentByTag(RecordActivity.RECORD_FRAGMENT_TAG);
        assertEquals("Morning Light", ((TextView) record.findViewById(R.id.fragment_record_title)).getText().toString());
        // The tutorial dialog is dismissed first so the record button is reached.
        dialog(recordFragment, "tutorialDialog").dismiss();
        record.findViewById(R.id.fragment_record_record_button).performClick();
        AppHost.run(Duration.ofMillis(200));
        ((AlertDialog) dialog(recordFragment, "headPhoneDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, next(record)).setup().get();
        AppHost.run(Duration.ofMillis(600));
        preview.findViewById(R.id.fragment_record_preview_save).performClick();
        AppHost.run(Duration.ofMillis(200));
        Fragment previewFragment = preview.getSupportFragmentManager().findFragmentByTag("RPF");
        ((AlertDialog) dialog(previewFragment, "save").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The save sends an Intent back to the launcher, which is then delivered to the existing
        // launcher through newIntent rather than by building a new activity.
        Intent back = next(preview);
        assertEquals(TopLevelActivity.class.getName(), back.getComponent().getClassName());
        top.newIntent(back);
        AppHost.run(Duration.ofMillis(800));
        RecyclerView list = karaoke.findViewById(R.id.fragment_list_record_recycler_view);
        // The row is created and bound straight from the adapter, so the assertion does not depend
        // on layout.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Morning Light", ((TextView) row.itemView.findViewById(R.id.fragment_list_record_item_title)).getText().toString());

        // Position 0 with viewId 0 clicks the newest recording's whole row, which opens the
        // player.
        clickRow(karaoke, R.id.fragment_list_record_recycler_view, 0, 0);
        PlayRecordActivity play = Robolectric.buildActivity(PlayRecordActivity.class, shadowOf(top.get()).getNextStartedActivity()).setup().get();
        AppHost.run(Duration.ofMillis(300));
        assertEquals("Morning Light", ((TextView) play.findViewById(R.id.fragment_play_record_name)).getText().toString());
        // The play button being selected shows that playback began on opening.
        assertTrue(play.findViewById(R.id.fragment_play_record_play).isSelected());
    }
}
