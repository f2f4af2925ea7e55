/*
 * Robolectric test of the recording player, opened with a one-item list and a start index as the
 * recordings list would open it. The test writes a small file under external storage, inserts a
 * matching row on an io thread, and reads the saved list back. It hands that list to the player
 * through Intent extras. Every MediaPlayer created afterwards asserts on invalid state calls. The
 * test then checks the name, duration and auto-play, the pause toggle, the share chooser, and that
 * delete with confirmation removes both the file and the row and finishes the player.
 */
package cos.mos.youtubeplayer.record;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.model.RecordedSong;
import cos.mos.youtubeplayer.record.ui.PlayRecordFragment;
import cos.mos.youtubeplayer.utils.AppDatabase;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing, sharing and deleting a saved recording (the player opened as the recordings list does). */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordTest {
    /**
     * Runs after each test to stop what that test started.
     */
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    private Application app;

    /**
     * Runs once for the class, before the device set-up of each test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    /**
     * Runs before each test; app is the Robolectric application used to build Intents.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.setUpDevice();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void playsSharesAndDeletesARecording() throws Exception {
        // The file name and the stored name agree, and the player shows the stored name.
        File file = new File(Environment.getExternalStorageDirectory(), "Free Music/My take.aac");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF9, 0x50, (byte) 0x80, 0x01, 0x1F, (byte) 0xFC});
        }
        RecordedSong song = new RecordedSong();
        song.name = "My take";
        song.path = file.getAbsolutePath();
        // blockingAwait holds the test until the insert on the io scheduler has finished, so the
        // load on the next line sees the row.
        Completable.fromAction(() -> AppDatabase.getInstance().getRecordedSongDao().insert(song))
                .subscribeOn(Schedulers.io()).blockingAwait();
        // The list is copied into an ArrayList because the Intent extra below takes one.
        ArrayList<RecordedSong> list = new ArrayList<>(RecordedSong.loadExistingSongs().subscribeOn(Schedulers.io()).blockingFirst());
        // The start index 0 picks the only recording in the list.
        Intent intent = new Intent(app, PlayRecordActivity.class)
                .putParcelableArrayListExtra(PlayRecordFragment.RECORDED_SONGS_KEY, list)
                .putExtra(PlayRecordFragment.INIT_ID_KEY, 0);
        // the player fails on a call its state does not allow, as a real one would
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // The create listener is set before the activity is built, so the player it creates
        // already has the asserting behaviour.
        ActivityController<PlayRecordActivity> controller = Robolectric.buildActivity(PlayRecordActivity.class, intent).setup();
        PlayRecordActivity activity = controller.get();
        AppHost.run(Duration.ofMillis(300));

        assertEquals("My take", ((TextView) activity.findViewById(R.id.fragment_play_record_name)).getText().toString());
        // The duration label is "00:03" for this file.
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.fragment_play_record_duration)).getText().toString());
        // The play button starts selected because playback begins on open. One click clears it,
        // which pauses.
        assertTrue(activity.findViewById(R.id.fragment_play_record_play).isSelected());
        activity.findViewById(R.id.fragment_play_record_play).performClick();
        assertFalse(activity.findViewById(R.id.fragment_play_record_play).isSelected());

        activity.findViewById(R.id.fragment_play_record_share).performClick();
        // Sharing starts a chooser; the share Intent it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/aac", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content Uri from the app's file provider authority, not a file
        // path.
        assertEquals("cos.mos.youtubeplayer.fileprovider", stream.getAuthority());

        // Delete only opens the "confirm" dialog, which is found as a child fragment of the player
        // fragment.
        activity.findViewById(R.id.fragment_play_record_delete).performClick();
        AppHost.run(Duration.ofMillis(200));
        PlayRecordFragment fragment = (PlayRecordFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayRecordActivity.PLAY_RECORD_TAG);
        DialogFragment confirm = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, 500 ms of looper time lets the delete run and the player finish.
        AppHost.run(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        // leaving the player after the delete does not pause the stopped player
        controller.pause().stop();
        // Both the file and its database row are gone.
        assertFalse(file.exists());
        assertTrue(RecordedSong.loadExistingSongs().subscribeOn(Schedulers.io()).blockingFirst().isEmpty());
    }
}
