/*
 * Drives the record screen under Robolectric. The screen tests put a file into the media store
 * through AudioDevice, open RecordActivity with the matching Song as the MUSIC_KEY extra, and step
 * the main looper with AppHost.run so that dialogs, the countdown and background audio work move
 * on. Their checks read views, dialogs in the fragment's child fragment manager, started
 * activities, toasts and the WAV files a recording leaves. The last test builds KaraokeEngine
 * directly, without the screen, to check that a recording completes exactly once.
 */
package cos.mos.youtubeplayer.record;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.mix.KaraokeEngine;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.record.ui.RecordFragment;
import cos.mos.youtubeplayer.utils.AppDatabase;
import io.reactivex.schedulers.Schedulers;
import stubs.media.AudioDevice;
import stubs.media.SampleSongs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording over a song of the media store (the record screen opened with the song, as the Karaoke tab does). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioDevice.WavExtractor.class, AudioDevice.Speaker.class})
public class RecordTest {
    // Set in setUp for each test; the helpers use it to add songs and to build intents.
    private Application app;

    // Static because JUnit runs @BeforeClass before any instance exists; AppHost starts the server
    // only once and points the app at it.
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    // Destroys the hosted services after every test so player and recorder threads from one test
    // do not run on into the next.
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    // Runs before each test: setUpDevice resets process-wide static state, fills the store and
    // hosts the services, then AudioDevice is installed.
    @Before
    public void setUp() throws Exception {
        AppHost.setUpDevice();
        AudioDevice.install();
        app = RuntimeEnvironment.getApplication();
    }

    // Adds the file with the given title, then finds it again through Song.loadTracks by absolute
    // path; a file that does not come back fails the test at once.
    private Song song(String title, File file) {
        AudioDevice.addSong(app, file, title, 1500);
        for (Song song : Song.loadTracks(app)) {
            if (song.path.equals(file.getAbsolutePath())) return song;
        }
        throw new AssertionError("not in the store: " + file);
    }

    // setup() takes the activity through create, start and resume, then 600 ms of looper time lets
    // the fragment's first work, such as the tutorial dialog or finishing on a bad file, happen
    // before the caller looks.
    private RecordActivity open(Song song) throws Exception {
        Intent intent = new Intent(app, RecordActivity.class).putExtra(RecordActivity.MUSIC_KEY, song);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        AppHost.run(Duration.ofMillis(600));
        return activity;
    }

    // Returns null if the activity has not added the fragment under this tag.
    private static RecordFragment fragment(RecordActivity activity) {
        return (RecordFragment) activity.getSupportFragmentManager().findFragmentByTag(RecordActivity.RECORD_FRAGMENT_TAG);
    }

    // The screen shows its dialogs in the fragment's child fragment manager, so they are looked up
    // there and not in the activity's.
    private static DialogFragment dialog(RecordActivity activity, String tag) {
        return (DialogFragment) fragment(activity).getChildFragmentManager().findFragmentByTag(tag);
    }

    // WAV header fields are little-endian; in the 44-byte header, offset 22 holds the channel
    // count, 24 the sample rate and 40 the data size.
    private static ByteBuffer wav(File file) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Tutorial, vocal removal, headphone warning, countdown, recording to the end, preview. */
    @Test
    public void recordsOverTheBackingTrackAndGoesToThePreview() throws Exception {
        // A mono tone at 8000 Hz lasting 1500 ms gives 12000 frames; widened to stereo 16-bit that
        // is 12000 × 4 = 48000 bytes, the figure checked at the end.
        Song song = song("Test Song", AudioDevice.writeWav(
                new File(SampleSongs.musicDir(), "Test/test_song.wav"), 8000, 1, 1500, (short) 4000));
        RecordActivity activity = open(song);
        View root = fragment(activity).getView();
        assertEquals("Test Song", ((TextView) root.findViewById(R.id.fragment_record_title)).getText().toString());
        // The tutorial must be present here, or dialog() returns null and the test fails.
        dialog(activity, "tutorialDialog").dismiss();

        // Vocal removal is what makes the backing track silent below: the mono tone is the same in
        // both channels, so removing the centre cancels it.
        View vocalRemoval = root.findViewById(R.id.fragment_record_vocal_removal);
        vocalRemoval.performClick();
        assertTrue(vocalRemoval.isSelected());
        // The record button first asks about headphones; 200 ms lets that dialog appear before its
        // positive button is pressed.
        root.findViewById(R.id.fragment_record_record_button).performClick();
        AppHost.run(Duration.ofMillis(200));
        ((AlertDialog) dialog(activity, "headPhoneDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(Duration.ofMillis(100));
        // 100 ms after the confirmation, the countdown shows its first value.
        assertEquals("3", ((TextView) root.findViewById(R.id.fragment_record_count_down)).getText().toString());

        // Polls up to 100 times at 200 ms each, 20 s of looper time, for the preview the screen
        // starts when the song ends; if it never comes, preview stays null and the next line
        // fails.
        Intent preview = null;
        for (int i = 0; i < 100 && preview == null; i++) {
            AppHost.run(Duration.ofMillis(200));
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(RecordPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the whole song, widened to stereo; the centred tone is removed, so it is silent
        ByteBuffer bgm = wav(new File(preview.getStringExtra("BGMPath")));
        // 2 channels at 8000 Hz with 48000 data bytes, which must also equal the file length minus
        // the 44-byte header; every data byte is zero.
        assertEquals(2, bgm.getShort(22));
        assertEquals(8000, bgm.getInt(24));
        assertEquals(12000 * 4, bgm.getInt(40));
        assertEquals(bgm.capacity() - 44, bgm.getInt(40));
        assertArrayEquals(new byte[12000 * 4], java.util.Arrays.copyOfRange(bgm.array(), 44, bgm.capacity()));
        // the microphone over the same time, at the song's rate
        ByteBuffer vocal = wav(new File(preview.getStringExtra("VocalPath")));
        assertEquals(2, vocal.getShort(22));
        assertEquals(8000, vocal.getInt(24));
        assertEquals(vocal.capacity() - 44, vocal.getInt(40));
        // The microphone runs in real time, so its length only has to fall between half and twice
        // the backing track's, 24000 to 96000 bytes; its first sample must be the level
        // AudioDevice feeds in.
        assertTrue("vocal " + vocal.getInt(40), vocal.getInt(40) > 12000 * 4 / 2 && vocal.getInt(40) < 12000 * 4 * 2);
        assertEquals(AudioDevice.MIC_LEVEL, vocal.getShort(44));
        assertEquals(song.path, ((Song) preview.getParcelableExtra("LocalSong")).path);
    }

    /** Before recording: pause, resume and seek the backing track; lyrics are kept per song. */
    @Test
    public void pausesResumesSeeksAndKeepsLyrics() throws Exception {
        // A stereo track of 5000 ms, long enough to pause, resume and seek within.
        Song song = song("Long Song", AudioDevice.writeWav(
                new File(SampleSongs.musicDir(), "Test/long_song.wav"), 8000, 2, 5000, (short) 1000));
        RecordActivity activity = open(song);
        dialog(activity, "tutorialDialog").dismiss();
        View root = fragment(activity).getView();
        View playPause = root.findViewById(R.id.fragment_record_play_pause_button);
        // Selected means playing: the track starts on its own when the screen opens.
        assertTrue(playPause.isSelected());

        // The click goes to the upper layer laid over the button, not to the button itself.
        root.findViewById(R.id.fragment_record_play_pause_upper_layer).performClick();
        AppHost.run(Duration.ofMillis(400));
        assertTrue(!playPause.isSelected());
        // Records what the speaker shadow had received at the pause; a further 600 ms must add
        // nothing to it.
        int paused = AudioDevice.played().length;
        AppHost.run(Duration.ofMillis(600));
        assertEquals(paused, AudioDevice.played().length);

        root.findViewById(R.id.fragment_record_play_pause_upper_layer).performClick();
        AppHost.run(Duration.ofMillis(600));
        assertTrue(playPause.isSelected());
        assertTrue(AudioDevice.played().length > paused);

        SeekBar seekBar = root.findViewById(R.id.fragment_record_seekbar);
        // The bar counts whole seconds, so a 5000 ms track gives a maximum of 5.
        assertEquals(5, seekBar.getMax());
        // Calls the listener directly with fromUser true, as a drag would; the time label updates
        // only after background work, so the test waits up to 3 s for 00:04.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4, true);
        final TextView nowTime = root.findViewById(R.id.fragment_record_now_time);
        AppHost.runUntil(Duration.ofSeconds(3), () -> "00:04".equals(nowTime.getText().toString()));
        assertEquals("00:04", nowTime.getText().toString());

        // The text saved with the dialog's positive button must appear on the screen and be stored
        // under the song's path, which is read back on the io scheduler.
        root.findViewById(R.id.fragment_record_lyrics_icon).performClick();
        AppHost.run(Duration.ofMillis(200));
        AlertDialog lyrics = (AlertDialog) dialog(activity, "lyricDialog").getDialog();
        ((EditText) lyrics.findViewById(R.id.lyric_dialog_lyrics)).setText("la la la");
        lyrics.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(Duration.ofMillis(300));
        assertEquals("la la la", ((TextView) root.findViewById(R.id.fragment_record_lyrics)).getText().toString());
        assertEquals("la la la", AppDatabase.getInstance().lyricDao().observeLyrics(song.path)
                .subscribeOn(Schedulers.io()).blockingGet().lyrics);
    }

    /** Without the microphone permission, and with a track that cannot be read, the screen closes. */
    @Test
    public void closesWithoutMicrophoneOrReadableTrack() throws Exception {
        // Not a WAV; opening it must close the screen with an error toast.
        File junk = new File(SampleSongs.musicDir(), "Test/broken.wav");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not a wave".getBytes());
        }
        RecordActivity broken = open(song("Broken", junk));
        assertTrue(broken.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error occurred while opening file"));

        // The next open must request RECORD_AUDIO; the test answers that request itself as denied,
        // passing request code 1, as the system would.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Song song = song("Test Song", AudioDevice.writeWav(
                new File(SampleSongs.musicDir(), "Test/test_song.wav"), 8000, 1, 1500, (short) 4000));
        RecordActivity activity = open(song);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        fragment(activity).onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission needed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** With no external storage the countdown ends in a message and the screen closes. */
    @Test
    public void closesWhenStorageIsMissing() throws Exception {
        Song song = song("Test Song", AudioDevice.writeWav(
                new File(SampleSongs.musicDir(), "Test/test_song.wav"), 8000, 1, 1500, (short) 4000));
        RecordActivity activity = open(song);
        dialog(activity, "tutorialDialog").dismiss();
        // Storage is removed only after the screen has opened, so the failure shows when recording
        // starts and not at open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        fragment(activity).getView().findViewById(R.id.fragment_record_record_button).performClick();
        AppHost.run(Duration.ofMillis(200));
        // Dismissing the headphone dialog instead of confirming it still leads on to the
        // countdown.
        dialog(activity, "headPhoneDialog").getDialog().dismiss();
        // 4000 ms covers the countdown from 3 and the storage message that follows it.
        AppHost.run(Duration.ofMillis(4000));
        assertEquals(app.getString(R.string.external_not_available_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The engine: a stop before any recording leaves the music playing; pause and play after a recording add nothing to it. */
    @Test
    public void engineStopsRecordingOnlyOnce() throws Exception {
        File music = AudioDevice.writeWav(new File(SampleSongs.musicDir(), "Test/long_song.wav"), 8000, 2, 5000, (short) 1000);
        final int[] vocalDone = {0};
        // The listener only counts onVocalComplete, the one callback this test checks.
        KaraokeEngine engine = new KaraokeEngine(app, new KaraokeEngine.Listener() {
            @Override public void onVocalComplete() { vocalDone[0]++; }
            @Override public void onVocalError(Throwable error) { }
            @Override public void onBgmComplete() { }
            @Override public void onBgmError(Throwable error) { }
            @Override public void onPlaybackEnded() { }
        }, music.getPath());
        // A stop with nothing recorded: the music must keep playing, so the speaker's output must
        // grow after it first receives any.
        engine.stopRecording();
        AppHost.runUntil(Duration.ofSeconds(3), () -> AudioDevice.played().length > 0);
        final int played = AudioDevice.played().length;
        assertTrue(AppHost.runUntil(Duration.ofSeconds(3), () -> AudioDevice.played().length > played));

        File dir = app.getExternalFilesDir(null);
        // A 300 ms recording into the app's external files directory, then a stop that must
        // complete the vocal track.
        engine.startRecording(new File(dir, "bgm.wav").getPath(), new File(dir, "vocal.wav").getPath());
        AppHost.run(Duration.ofMillis(300));
        engine.stopRecording();
        AppHost.runUntil(Duration.ofSeconds(2), () -> vocalDone[0] > 0);
        // Pause and play after the recording must not touch the finished recorder: vocalDone stays
        // at 1 and WAVRecorder logs no write after finish.
        engine.pause();
        engine.play();
        // Real time, not looper time, so the engine's threads can act on play before stop.
        Thread.sleep(300);
        engine.stop();
        assertEquals(1, vocalDone[0]);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WAVRecorder")) {
            assertNotEquals("Write after finish", item.msg);
        }
    }
}
