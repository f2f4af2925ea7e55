/*
 * Robolectric tests of the recording preview, which mixes a backing WAV and a vocal WAV, plays the
 * mix, and saves it as AAC into the recordings. Each test writes fresh files before opening the
 * preview with their paths and the first catalogue song. Playback is checked from the last sample
 * the installed speaker received. The save is checked by pulling PCM back out of the written
 * frames. The remaining tests cover load and encoder failures, the exit dialog's re-record path,
 * the control panel layout, and the developer preview screen.
 */
package cos.mos.youtubeplayer.record;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.record.model.RecordedSong;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.record.ui.RecordPreviewFragment;
import io.reactivex.schedulers.Schedulers;
import stubs.media.AudioDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview of a recording: playing the mix, volumes and sync, saving, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioDevice.WavExtractor.class, AudioDevice.Speaker.class})
public class RecordPreviewTest {
    // Constant sample values written into the two WAVs, so a played or saved sample shows which
    // tracks it holds and at what gain. Both at full volume give 1000 + 300 = 1300.
    private static final short BGM = 1000;
    private static final short VOCAL = 300;
    private Application app;
    private File bgm;
    private File vocal;

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    // Runs before each test; the audio device is installed before the WAVs are written and any
    // preview is opened.
    @Before
    public void setUp() throws Exception {
        AppHost.setUpDevice();
        AudioDevice.install();
        app = RuntimeEnvironment.getApplication();
        // The two files share every writeWav argument except their sample value, so they line up
        // sample for sample in the mix.
        bgm = AudioDevice.writeWav(new File(app.getExternalFilesDir(null), "bgm.wav"), 8000, 2, 6000, BGM);
        vocal = AudioDevice.writeWav(new File(app.getExternalFilesDir(null), "vocal.wav"), 8000, 2, 6000, VOCAL);
    }

    // Builds a new preview each call and runs the looper 600 ms so the tracks load. Tests that
    // open twice destroy the first.
    private ActivityController<RecordPreviewActivity> open() throws Exception {
        Song song = Song.loadTracks(app).get(0);
        Intent intent = new Intent(app, RecordPreviewActivity.class)
                .putExtra("BGMPath", bgm.getAbsolutePath())
                .putExtra("VocalPath", vocal.getAbsolutePath())
                .putExtra("LocalSong", song);
        ActivityController<RecordPreviewActivity> controller = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup();
        AppHost.run(Duration.ofMillis(600));
        return controller;
    }

    private static View view(RecordPreviewActivity activity, int id) {
        return activity.findViewById(id);
    }

    // The preview's dialogs are child fragments of the fragment tagged "RPF".
    private static DialogFragment dialog(RecordPreviewActivity activity, String tag) {
        RecordPreviewFragment fragment = (RecordPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("RPF");
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The last sample the speaker played after the mix had time to change (a block lasts 0.5 s). */
    private static short lastPlayed() throws Exception {
        // 100 ms of looper time posts the change, and the 1 s sleep spans two 0.5 s blocks. This
        // way the final sample comes from a block mixed after the change.
        AppHost.run(Duration.ofMillis(100));
        Thread.sleep(1000);
        byte[] played = AudioDevice.played();
        // The last two bytes are read as one little-endian 16-bit sample.
        return ByteBuffer.wrap(played).order(ByteOrder.LITTLE_ENDIAN).getShort(played.length - 2);
    }

    /** The PCM inside the saved ADTS frames (the stand-in encoder frames what it is given). */
    private static short[] frames(File aac) throws Exception {
        byte[] bytes = Files.readAllBytes(aac.toPath());
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // Walks frame by frame. Each frame must start with the two bytes asserted, and a wrong
        // offset fails there.
        for (int at = 0; at < bytes.length; ) {
            assertEquals((byte) 0xFF, bytes[at]);
            assertEquals((byte) 0xF9, bytes[at + 1]);
            // The frame length is 13 bits: the low 2 bits of byte 3, all 8 of byte 4, and the top
            // 3 of byte 5. The 7-byte header is skipped and only the payload is kept.
            int size = ((bytes[at + 3] & 3) << 11) | ((bytes[at + 4] & 0xFF) << 3) | ((bytes[at + 5] & 0xE0) >> 5);
            pcm.write(bytes, at + 7, size - 7);
            at += size;
        }
        // The payload bytes are read back as little-endian 16-bit samples, two bytes per sample.
        short[] samples = new short[pcm.size() / 2];
        ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void playsTheMixAndSavesItIntoTheRecordings() throws Exception {
        RecordPreviewActivity activity = open().get();
        // the bars and Reset lie on a 1080x1920 screen
        View root = activity.getWindow().getDecorView();
        AppHost.layout(root, 1920);
        // Each view's bottom edge, its window y plus its height, must be at most 1920.
        for (int id : new int[] {R.id.fragment_record_preview_vocal_volume, R.id.fragment_record_preview_sync, R.id.fragment_record_preview_reset}) {
            int[] at = new int[2];
            view(activity, id).getLocationInWindow(at);
            assertTrue(at[1] + view(activity, id).getHeight() <= 1920);
        }
        assertTrue(view(activity, R.id.fragment_record_preview_play).isSelected());
        // Both tracks at full volume give 1300. Music at 0 leaves 300, and vocal 0 with music 50
        // gives 1000 / 2 = 500.
        assertEquals(BGM + VOCAL, lastPlayed());
        ((SeekBar) view(activity, R.id.fragment_record_preview_music_volume)).setProgress(0);
        assertEquals(VOCAL, lastPlayed());
        ((SeekBar) view(activity, R.id.fragment_record_preview_vocal_volume)).setProgress(0);
        ((SeekBar) view(activity, R.id.fragment_record_preview_music_volume)).setProgress(50);
        assertEquals(BGM / 2, lastPlayed());
        view(activity, R.id.fragment_record_preview_play).performClick();
        AppHost.run(Duration.ofMillis(200));
        assertFalse(view(activity, R.id.fragment_record_preview_play).isSelected());

        // reset, then the vocal 1 s later than the backing track
        view(activity, R.id.fragment_record_preview_reset).performClick();
        ((SeekBar) view(activity, R.id.fragment_record_preview_sync)).setProgress(60);
        view(activity, R.id.fragment_record_preview_save).performClick();
        AppHost.run(Duration.ofMillis(200));
        AlertDialog save = (AlertDialog) dialog(activity, "save").getDialog();
        ((EditText) save.findViewById(R.id.save_dialog_filename)).setText("AC/DC cover");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = null;
        // Encoding gets up to 50 rounds of 200 ms to finish and return to the launcher.
        for (int i = 0; i < 50 && next == null; i++) {
            AppHost.run(Duration.ofMillis(200));
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(TopLevelActivity.class.getName(), next.getComponent().getClassName());
        // The launcher is asked to jump to the recordings page, and the preview finishes.
        assertTrue(next.getBooleanExtra("JumpToRecord", false));
        assertTrue(activity.isFinishing());

        File saved = new File(Environment.getExternalStorageDirectory(), "Free Music/AC_DC cover.aac");
        short[] pcm = frames(saved);
        // The assertion expects 6000 * 8 * 2 = 96000 samples.
        assertEquals(6000 * 8 * 2, pcm.length);
        // Up to index 7999 * 2 the saved mix holds the backing value 1000 alone. From index 8000 *
        // 2 it holds 1300, where the delayed vocal joins.
        assertEquals(BGM, pcm[0]);
        assertEquals(BGM, pcm[7999 * 2]);
        assertEquals(BGM + VOCAL, pcm[8000 * 2]);
        List<RecordedSong> list = RecordedSong.loadExistingSongs().subscribeOn(Schedulers.io()).blockingFirst();
        // The newest row carries the sanitised name and the saved file's path.
        assertEquals("AC_DC cover", list.get(0).name);
        assertEquals(saved.getAbsolutePath(), list.get(0).path);
    }

    @Test
    public void reportsAMissingVocalAndAnEncoderFailure() throws Exception {
        // The vocal file is removed before opening, so the load fails with a toast. The broken
        // activity is destroyed before the second open.
        assertTrue(vocal.delete());
        ActivityController<RecordPreviewActivity> broken = open();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error occurred while loading vocal"));
        broken.destroy();

        // The vocal is rewritten, and an encoder whose processing throws is registered so that
        // only the save fails.
        AudioDevice.writeWav(vocal, 8000, 2, 6000, VOCAL);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            throw new IllegalStateException("encoder failed");
        }));
        RecordPreviewActivity activity = open().get();
        view(activity, R.id.fragment_record_preview_save).performClick();
        AppHost.run(Duration.ofMillis(200));
        ((AlertDialog) dialog(activity, "save").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(Duration.ofMillis(1500));
        // 1.5 s lets the failure surface. It ends in an error toast, no leftover "progress"
        // dialog, the preview still open, and no recording saved.
        assertEquals("Error occurred while generating file", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "progress"));
        assertFalse(activity.isFinishing());
        assertTrue(RecordedSong.loadExistingSongs().subscribeOn(Schedulers.io()).blockingFirst().isEmpty());
    }

    @Test
    public void leavesThroughTheExitDialog() throws Exception {
        RecordPreviewActivity activity = open().get();
        view(activity, R.id.fragment_record_preview_close).performClick();
        AppHost.run(Duration.ofMillis(200));
        // The exit dialog's re-record choice restarts the record screen for the same song path and
        // finishes the preview.
        dialog(activity, RecordPreviewFragment.EXIT_TAG).getView().findViewById(R.id.fragment_record_preview_exit_rerecord).performClick();
        AppHost.run(Duration.ofMillis(200));
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Song.loadTracks(app).get(0).path, ((Song) again.getParcelableExtra("music")).path);
        assertTrue(activity.isFinishing());
        // Leaving this way deletes both the backing and the vocal files.
        assertFalse(bgm.exists());
        assertFalse(vocal.exists());
    }

    /** The record screen's control panel on a 1080x1920 screen: its bars wrap their label, not the screen. */
    @Test
    public void controlPanelBarsKeepToTheirLabelHeight() {
        View panel = LayoutInflater.from(new ContextThemeWrapper(app, R.style.MyDialog_BottomSheet))
                .inflate(R.layout.record_control_panel, null);
        AppHost.layout(panel, 1920); // the wrap_content rows hand the bars an AT_MOST height
        for (int id : new int[] {R.id.control_panel_tempo, R.id.control_panel_pitch}) {
            int height = panel.findViewById(id).getMeasuredHeight();
            // Each bar must have a positive height under 1920 / 4 = 480 px.
            assertTrue(height + " px", height > 0 && height < 1920 / 4);
        }
    }

    /** The developer preview screen plays fixed files of the device's music folder, absent here. */
    @Test
    public void previewTestScreenReportsItsMissingFiles() throws Exception {
        Robolectric.buildActivity(cos.mos.youtubeplayer.PreviewTestActivity.class).setup();
        AppHost.run(Duration.ofMillis(300));
        // The error toast names the missing vocal file.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Vocal123.wav"));
    }
}
