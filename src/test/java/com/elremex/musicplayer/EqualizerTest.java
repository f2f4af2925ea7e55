/*
 * Robolectric tests of the equalizer screen and EqualizerService, with Equalizer shadowed by
 * DeviceEqualizer. Before each test the preset database singleton is cleared by reflection, and a
 * freshly created service is bound through EqualizerServiceProvider, which gives the IAudioManager
 * used to read band levels and the current preset id. The tests then act on the screen or call the
 * service's onStartCommand directly, and check the result both through that interface and through
 * DoodleSQliteManager. The server is started once per class.
 */
package com.elremex.musicplayer;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.activities.EqualizerActivity;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.util.EqualizerServiceProvider;
import com.elremex.musicplayer.widgets.CircleProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Optional;

import cos.mos.youtubeplayer.AppHost;
import cos.mos.youtubeplayer.MusicTabFragment;
import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.utils.CosmosApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The equalizer screen over EqualizerService. The Music tab is hosted in a plain activity that
 * binds the equalizer as the launcher does; the other cases start the screen directly over a
 * connected service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CosmosApplication.class, shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {
    @After
    public void stopServices() {
        // Services started during a test are stopped so that they do not carry into the next one.
        AppHost.stopServices();
    }

    /** The device's equalizer also reports its band level range, -1500 to 1500 mB. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Only a four-byte request whose first int, read in native order, is 1 gets this
            // answer; order() also sets the request buffer's byte order in place.
            if (parameter.capacity() == 4 && parameter.order(ByteOrder.nativeOrder()).getInt(0) == 1) {
                ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
                // The two shorts fill the four bytes, and flip resets the position to 0 with the
                // limit at 4, so the reply is read from its start.
                range.putShort((short) -1500).putShort((short) 1500).flip();
                return Optional.of(range);
            }
            // All other requests get the default shadow behaviour.
            return super.getDefaultParameter(parameter);
        }
    }

    /**
     * Set in setUp: the created service, its IAudioManager and the preset database.
     */
    private EqualizerService service;
    private IAudioManager audio;
    private DoodleSQliteManager db;

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class, before any test.
        AppHost.startServer();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nulling the static instance field makes getInstance build a new manager, so each test
        // starts from a fresh instance instead of one left by an earlier test.
        Field instance = DoodleSQliteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The service is only created, not started; its binder is passed to the provider, as a
        // bound connection would pass it.
        service = Robolectric.buildService(EqualizerService.class).create().get();
        EqualizerServiceProvider.connect(service.onBind(new Intent(app, EqualizerService.class)));
        audio = EqualizerServiceProvider.getService();
        db = DoodleSQliteManager.getInstance();
    }

    /**
     * Acts on whichever dialog was shown last: it types the input and presses the positive button,
     * so it must be called right after the action that opens the dialog.
     */
    private static MaterialDialog answer(String input) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void opensFromThePanelsEqualizerButton() throws Exception {
        // The provider starts disconnected here so the launcher's own binding is used.
        EqualizerServiceProvider.disconnect();
        AppHost.setUpDevice();
        TopLevelActivity host = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        AppHost.run(Duration.ofSeconds(2));
        // Message 1 goes through the dispatcher, and the following 500 ms run lets the music tab
        // settle before it is looked up by its "music" tag.
        MessageDispatcher.getHandler().sendEmptyMessage(1);
        AppHost.run(Duration.ofMillis(500));
        MusicTabFragment tab = (MusicTabFragment) host.getSupportFragmentManager().findFragmentByTag("music");
        ViewGroup panel = tab.getView().findViewById(R.id.quick_controls_container);
        // The panel's equalizer button only starts an activity; the shadow records the intent, and
        // the screen is built from it.
        panel.findViewById(R.id.btn_equalizer).performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), opened.getComponent().getClassName());
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, opened).setup().get();
        assertEquals("Flat", ((TextView) screen.findViewById(R.id.tv_preset)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_disable).getVisibility());
        // a band's slider spans its column
        View root = screen.getWindow().getDecorView();
        // Layout at a width of 1920 gives the views real sizes, so the band and slider width check
        // only means something after this call.
        AppHost.layout(root, 1920);
        View band = screen.findViewById(R.id.view_eq_band3);
        assertEquals(band.getWidth(), band.findViewById(R.id.band_seekbar).getWidth());
    }

    @Test
    public void presetsAreChosenSavedRenamedAndDeleted() throws Exception {
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        TextView presetText = screen.findViewById(R.id.tv_preset);
        assertEquals("Flat", presetText.getText().toString());

        Preset classical = db.getPresetByTitle("Classical");
        // Choosing a preset applies it to the service (band 0 becomes 1000), records its id as
        // current and stores it as the default.
        screen.onPresetClick(classical);
        assertEquals(1000, audio.getBandLevel(0));
        assertEquals(classical.getId(), audio.getPresetId());
        assertEquals("Classical", db.getDefaultPreset().getTitle());

        // a dial moved by hand makes the state custom; it is saved under a new, trimmed name
        CircleProgress dial = screen.findViewById(R.id.view_eq_band1).findViewById(R.id.band_seekbar);
        // The slider change takes effect only when the touch stops, which switches the label to
        // Custom.
        dial.setProgress(dial.getMax());
        screen.onStopTrackingTouch(dial);
        assertEquals("Custom", presetText.getText().toString());
        screen.findViewById(R.id.btn_save).performClick();
        // The name is trimmed before it is stored, so " Mine " is saved as "Mine"; its F60 value
        // is the band maximum set by the first dial.
        answer(" Mine ");
        Preset mine = db.getPresetByTitle("Mine");
        assertNotNull(mine);
        assertEquals(audio.getMaxBandLevel(), mine.getF60());

        // a name taken already is refused
        int count = db.getPresets().size();
        screen.findViewById(R.id.btn_save).performClick();
        answer("Rock");
        assertEquals(count, db.getPresets().size());

        // the saved preset is the current one: rename acts on its own row
        screen.findViewById(R.id.btn_edit).performClick();
        // The rename must change the stored row in place: the old title is gone and the new one
        // keeps the same id.
        answer("Mine 2");
        assertNull(db.getPresetByTitle("Mine"));
        assertEquals(mine.getId(), db.getPresetByTitle("Mine 2").getId());

        // A long click asks for confirmation; pressing the positive button deletes the preset, and
        // the label falls back to Custom.
        screen.onPresetLongClick(db.getPresetByTitle("Mine 2"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(db.getPreset(mine.getId()));
        assertEquals("Custom", presetText.getText().toString());
    }

    @Test
    public void deletedDefaultFallsBackAndServiceAppliesStoredPresets() throws Exception {
        // A new preset has id 0 until addPreset assigns one, which the next assertion checks.
        Preset club = new Preset("Club", 500, 400, 300, 200, 100, 0, 0);
        db.addPreset(club);
        assertNotEquals(0, club.getId());
        db.setDefaultPreset(club);
        assertEquals("Club", db.getDefaultPreset().getTitle());
        // Deleting the preset that is the default makes Flat the default again.
        db.deletePreset(club);
        assertEquals("Flat", db.getDefaultPreset().getTitle());

        Preset rock = db.getPresetByTitle("Rock");
        // These extras make the service apply the stored Rock preset as if it were not started
        // from the screen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EqualizerService.class)
                .putExtra(EqualizerService.EXTRA_PRESET_START_FROM_ACTIVITY, false)
                .putExtra(EqualizerService.EXTRA_PRESET_START, true)
                .putExtra(EqualizerService.EXTRA_PRESET_ID, rock.getId());
        // Band 4 must now hold Rock's F14k level, and Rock's id must be the current preset.
        service.onStartCommand(start, 0, 1);
        assertEquals(rock.getF14k(), audio.getBandLevel(4));
        assertEquals(rock.getId(), audio.getPresetId());

        // putExtra replaces the id on the same intent; 9999 matches no stored preset, so the
        // current id becomes INVALID.
        service.onStartCommand(start.putExtra(EqualizerService.EXTRA_PRESET_ID, 9999L), 0, 2);
        assertEquals(EqualizerService.INVALID, audio.getPresetId());

        // without a bound service the screen still opens, with nothing applied
        EqualizerServiceProvider.disconnect();
        // With the provider disconnected, the screen still builds, and the preset label stays
        // empty.
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_preset)).getText().toString());
    }
}
