/*
 * Runs an equalizer screen where five band dials and the virtualizer, bass boost and volume
 * sliders send user changes to the IAudioManager obtained from EqualizerServiceProvider, while
 * presets are stored through DoodleSQliteManager. onCreate wires the header buttons and then calls
 * initEqualizer. That method sets up the dials and sliders before initPreset, because applyPreset
 * moves only controls that already exist. Any manual change marks the state as custom: it relabels
 * the preset text, enables save, writes the value into tempPreset and clears the stored selection,
 * and initPreset reads that state back on the next start. Choosing, saving, renaming and deleting
 * presets go through popups and dialogs that update the database and the service's preset id
 * together.
 */
package com.elremex.musicplayer.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.IAudioManager;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;
import com.elremex.musicplayer.db.TempPreset;
import com.elremex.musicplayer.equalizer.preset.PresetEqualizerAdapter;
import com.elremex.musicplayer.equalizer.preset.PresetListener;
import com.elremex.musicplayer.equalizer.preset.PresetReverbAdapter;
import com.elremex.musicplayer.equalizer.preset.ReverbListener;
import com.elremex.musicplayer.util.EqualizerServiceProvider;
import com.elremex.musicplayer.util.EqualizerSettings;
import com.elremex.musicplayer.widgets.AdapterPopupWindow;
import com.elremex.musicplayer.widgets.CircleProgress;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Acts as the shared listener for all five band dials, as the PresetListener of presetAdapter and
 * as the ReverbListener of reverbAdapter, so callbacks from all three sources arrive here.
 */
public class EqualizerActivity extends BaseThemedActivity implements SeekBar.OnSeekBarChangeListener, PresetListener, ReverbListener {

    /**
     * Volume slider units per service volume step; slider progress divided by this (integer
     * division) gives the volume index sent to the service.
     */
    private static final int VOLUME_STEP = 100;

    private static final String TAG = "EqualizerActivity";

    private TextView presetText, reverbText;
    private MaterialIconView saveButton, helpButton, editButton;

    /**
     * Holds the dials in band order 0 to 4; applyPreset, the save dialog and onStopTrackingTouch
     * address bands by these indices, so the order must match the F60 to F14k fields.
     */
    private ArrayList<CircleProgress> bandSeekBars;
    private SeekBar vrSeekBar, bassSeekBar, volumeSeekBar;
    private ImageView disableImage;

    private AdapterPopupWindow presetPopup, reverbPopup;
    private MaterialDialog helpDialog;

    // equalizer
    private IAudioManager equalizerService;
    private DoodleSQliteManager presetDatabase;
    private PresetEqualizerAdapter presetAdapter;
    private PresetReverbAdapter reverbAdapter;
    /**
     * Indexed by reverb position, from EqualizerSettings at start or from the popup later.
     */
    private String[] reverbNames;
    /**
     * Latest edited state, saved to the database after each change and read back by initPreset;
     * while it is null, band edits still reach the service but are not recorded.
     */
    private TempPreset tempPreset;
    /**
     * Holds the long-clicked preset until the delete dialog confirms, because the dialog callback
     * runs after onPresetLongClick has returned.
     */
    private Preset pendingDeletePreset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);


        // Fetched before initEqualizer runs, because every init step queries it for ranges and
        // current values.
        equalizerService = EqualizerServiceProvider.getService();

        // Shown over the controls whenever the equalizer switch is off; setupEqSwitch sets its
        // visibility.
        disableImage = (ImageView) findViewById(R.id.img_disable);
        disableImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks so the disabled controls below don't get them
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        presetText = (TextView) findViewById(R.id.tv_preset);
        reverbText = (TextView) findViewById(R.id.tv_reverb);

        editButton = (MaterialIconView) findViewById(R.id.btn_edit);
        saveButton = (MaterialIconView) findViewById(R.id.btn_save);
        helpButton = (MaterialIconView) findViewById(R.id.btn_help);

        // Renames the current stored preset rather than creating a new one; this is enabled only
        // while setSaveEnabled(false) holds, meaning the controls match a saved preset.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(EqualizerActivity.this)
                        .title(R.string.dialog_save_title)
                        .inputType(1)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .input(R.string.dialog_save_guide, 0, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                                try {
                                    // Trimmed before the duplicate check, so a name that differs
                                    // only in surrounding spaces counts as taken.
                                    String input_string = input.toString().trim();

                                    ArrayList<Preset> presets = presetDatabase.getPresets();

                                    // Linear scan over every stored title; on the first exact
                                    // match a snackbar is shown and the dialog callback returns
                                    // without changing anything.
                                    for (int i = 0; i < presets.size(); i++) {
                                        Preset pp = presets.get(i);

                                        if (pp.getTitle().equals(input_string)) {
                                            Snackbar.make(saveButton, R.string.dialog_save_alert, Snackbar.LENGTH_LONG).show();
                                            return;
                                        }
                                    }

                                    Preset preset = presetDatabase.getCurrentPreset();
                                    preset.setTitle(input_string);
                                    presetText.setText(preset.getTitle());
                                    presetDatabase.updatePreset(preset);

                                    // tempPreset takes the new title too, so initPreset's
                                    // getPresetByTitle lookup finds the renamed preset on the next
                                    // start.
                                    tempPreset.setTitle(input_string);
                                    presetDatabase.saveTempPreset(tempPreset);
                                    setSaveEnabled(false);
                                } catch (Exception e) {

                                }
                            }
                        }).show();
            }
        });

        // Stores the current control positions as a new named preset; enabled only after a manual
        // change has made the state custom.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(EqualizerActivity.this)
                        .title(R.string.dialog_save_title)
                        .inputType(1)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .input(R.string.dialog_save_guide, 0, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                                try {

                                    String input_string = input.toString().trim();

                                    ArrayList<Preset> presets = presetDatabase.getPresets();

                                    for (int i = 0; i < presets.size(); i++) {
                                        Preset pp = presets.get(i);

                                        if (pp.getTitle().equals(input_string)) {
                                            Snackbar.make(saveButton, R.string.dialog_save_alert, Snackbar.LENGTH_LONG).show();
                                            return;
                                        }
                                    }

                                    // Band levels are rebuilt from the dials by adding the service
                                    // minimum, the reverse of setupBand: progress 1800 with
                                    // minimum -1500 gives level 300. Virtualizer and bass progress
                                    // are stored raw because those sliders use service values
                                    // directly.
                                    Preset preset = new Preset(input_string,
                                            bandSeekBars.get(0).getProgress() + equalizerService.getMinBandLevel(),
                                            bandSeekBars.get(1).getProgress() + equalizerService.getMinBandLevel(),
                                            bandSeekBars.get(2).getProgress() + equalizerService.getMinBandLevel(),
                                            bandSeekBars.get(3).getProgress() + equalizerService.getMinBandLevel(),
                                            bandSeekBars.get(4).getProgress() + equalizerService.getMinBandLevel(),
                                            vrSeekBar.getProgress(),
                                            bassSeekBar.getProgress());
                                    // tempPreset is replaced with a copy of the new preset, so the
                                    // title-based lookup in initPreset finds it on the next start.
                                    tempPreset = new TempPreset(preset);

                                    presetDatabase.saveTempPreset(tempPreset);

                                    presetDatabase.addPreset(preset);

                                    // Making the new preset current lets a later rename from the
                                    // edit button act on it, since that handler calls
                                    // getCurrentPreset.
                                    presetDatabase.setCurrentPreset(preset);

                                    presetText.setText(preset.getTitle());
                                    setSaveEnabled(false);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {

                                }

                            }
                        }).show();
            }
        });


        final EqualizerActivity context = this;
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help dialog is built on first use and the same instance is reused after
                // that.
                if (helpDialog == null) {
                    helpDialog = new MaterialDialog.Builder(context).title(R.string.help).content(R.string.equalizer_help_text).positiveText(R.string.ok).build();
                }
                helpDialog.show();
            }
        });

        initEqualizer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the MainActivity.interstitialPending flag every time this screen pauses.
        MainActivity.interstitialPending = false;
    }

    /**
     * Syncs the enable switch and overlay with EqualizerSettings at start. A toggle pushes the new
     * state to EqualizerServiceProvider, MusicUtils and EqualizerSettings, so all three stay in
     * agreement.
     */
    private void setupEqSwitch() {
        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switch_eq);
        boolean isEnabled = EqualizerSettings.getInstance().isEqualizerEnabled();

        switchCompat.setChecked(isEnabled);

        if (isEnabled) {
            disableImage.setVisibility(View.INVISIBLE);
        } else {
            disableImage.setVisibility(View.VISIBLE);
        }

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    disableImage.setVisibility(View.INVISIBLE);
                } else {
                    disableImage.setVisibility(View.VISIBLE);
                }

                EqualizerServiceProvider.setEqualizerEnabled(isChecked);
                MusicUtils.setEqualizerEnabled(isChecked);
                EqualizerSettings.getInstance().setEqualizerEnabled(isChecked);
            }
        });
    }

    // equalizer

    private void initEqualizer() {
        // Order matters: the dials and sliders must exist before initPreset, because applyPreset
        // skips null controls, and setupEqSwitch runs last so the overlay reflects the stored
        // switch state once everything is built.
        try {
            initBands();
            initVrSeekBar();
            initBassSeekBar();
            initVolumeSeekBar();
            initPreset();
            initReverb();
            setupEqSwitch();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initBands() {
        try {

            Log.d(TAG, "initEQ: " + equalizerService.getEqualizerInfo());

            // A new list on each call, so a repeated call does not append a second set of dials.
            bandSeekBars = new ArrayList<CircleProgress>();
            int max, min;

            max = equalizerService.getMaxBandLevel();
            min = equalizerService.getMinBandLevel();

            RelativeLayout bandView1 = (RelativeLayout) findViewById(R.id.view_eq_band1);
            RelativeLayout bandView2 = (RelativeLayout) findViewById(R.id.view_eq_band2);
            RelativeLayout bandView3 = (RelativeLayout) findViewById(R.id.view_eq_band3);
            RelativeLayout bandView4 = (RelativeLayout) findViewById(R.id.view_eq_band4);
            RelativeLayout bandView5 = (RelativeLayout) findViewById(R.id.view_eq_band5);

            List<RelativeLayout> bandViews = new ArrayList<RelativeLayout>();
            bandViews.add(bandView1);
            bandViews.add(bandView2);
            bandViews.add(bandView3);
            bandViews.add(bandView4);
            bandViews.add(bandView5);

            // Always sets up exactly five dials, matched by position to view_eq_band1 to
            // view_eq_band5.
            for (short i = 0; i < 5; i++) {
                RelativeLayout bandView = bandViews.get(i);
                int frequency = equalizerService.getBandCenterFrequency(i);
                TextView bandLabel = (TextView) bandView.findViewById(R.id.band_freq);
                // The service frequency is divided by 1000 with integer division before
                // formatting, for example 3600000 becomes 3600 and is shown as 3.6kHz.
                bandLabel.setText(formatFrequency(frequency / 1000));
                CircleProgress bandSeekBar = (CircleProgress) bandView.findViewById(R.id.band_seekbar);
                // setupBand runs before the dial is added, so it already has its band index and
                // range when the list is used.
                setupBand(i, max, min, bandSeekBar);
                bandSeekBars.add(bandSeekBar);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the service band range onto the dial's zero-based range. With min -1500, max 1500 and
     * current level 300, the dial gets max 3000 and progress 1800. setBand records the index so
     * the shared listener knows which band to change.
     */
    private void setupBand(int band, int max, int min, CircleProgress seekBar) {
        try {
            int pos = equalizerService.getBandLevel(band);
            seekBar.setBand(band);
            seekBar.setMax(max - min);
            seekBar.setProgress(pos - min);
            seekBar.setOnSeekBarChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Save and edit are never enabled together: true means the controls hold unsaved custom
     * values, which can be saved as new, and false means they match a stored preset, which can be
     * renamed.
     */
    private void setSaveEnabled(boolean isChanged) {
        if (isChanged) {
            saveButton.setEnabled(true);
            editButton.setEnabled(false);
        } else {
            saveButton.setEnabled(false);
            editButton.setEnabled(true);
        }
    }

    /**
     * Takes a value already divided by 1000; 60 gives "60Hz", and 14000 gives "14.0kHz" because
     * the float division keeps one decimal.
     */
    private String formatFrequency(int i) {
        return i < 1000 ? i + "Hz" : (i / 1000f) + "kHz";
    }

    private void initVrSeekBar() {
        try {
            vrSeekBar = (SeekBar) findViewById(R.id.seekbar_vr);
            // Range 0 to 1000 is used as the raw virtualizer strength, with no offset, both when
            // reading and when writing.
            vrSeekBar.setMax(1000);
            // Set before the listener is attached, so the initial value is not sent back to the
            // service.
            vrSeekBar.setProgress(equalizerService.getVirtualizerStrength());
            vrSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    try {
                        Log.d(TAG, "onProgressChanged: " + i);
                        equalizerService.setVirtualizerStrength(i);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Only releasing the thumb marks the state as custom and records it; intermediate
                // drag values reach the service but not tempPreset.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        presetText.setText(R.string.preset_custom);
                        setSaveEnabled(true);

                        if (tempPreset != null && presetDatabase != null) {
                            tempPreset.setTitle(presetText.getText().toString());
                            tempPreset.setVr(seekBar.getProgress());
                            presetDatabase.saveTempPreset(tempPreset);
                            clearPresetSelection();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBassSeekBar() {
        try {
            bassSeekBar = (SeekBar) findViewById(R.id.seekbar_bass);
            // Same 0 to 1000 raw mapping as the virtualizer slider, sent to the service with no
            // offset.
            bassSeekBar.setMax(1000);
            bassSeekBar.setProgress(equalizerService.getBassBoostStrength());
            bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    try {
                        equalizerService.setBassBoostStrength(i);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // On release, records the bass value in tempPreset and drops the stored preset
                // selection, as the virtualizer slider does.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        presetText.setText(R.string.preset_custom);
                        setSaveEnabled(true);

                        if (tempPreset != null && presetDatabase != null) {
                            tempPreset.setTitle(presetText.getText().toString());
                            tempPreset.setBass(seekBar.getProgress());
                            presetDatabase.saveTempPreset(tempPreset);
                            clearPresetSelection();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initVolumeSeekBar() {
        try {
            volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
            // Scaled by VOLUME_STEP: a maximum volume of 15 gives a slider max of 1500, and volume
            // 7 starts the slider at 700.
            volumeSeekBar.setMax(equalizerService.getMaxVolume() * VOLUME_STEP);
            volumeSeekBar.setProgress(equalizerService.getVolume() * VOLUME_STEP);
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    try {
                        // Integer division means the volume changes only at multiples of
                        // VOLUME_STEP: progress 749 still sends 7 and 800 sends 8.
                        equalizerService.setVolume(i / VOLUME_STEP);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Volume is not part of any preset, so releasing the slider neither marks the
                // state as custom nor touches tempPreset.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reverb
    private void initReverb() {
        // Loaded outside the try, so the array is available to selectReverb even if the popup
        // setup below throws.
        reverbNames = getResources().getStringArray(R.array.reverb_name);
        try {
            reverbAdapter = new PresetReverbAdapter(this);
            reverbAdapter.setReverbListener(this);
            reverbPopup = new AdapterPopupWindow(this, R.layout.layout_blzpopup, reverbAdapter);

            reverbText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "initReverb: " + reverbPopup.getContentView().getMeasuredHeight());
                    reverbPopup.showAsDropDown(v);
                    // The adapter is refreshed after the popup opens, so the list reflects the
                    // current state each time.
                    reverbAdapter.notifyDataSetChanged();
                }
            });

            // The stored position indexes reverbNames directly; a position outside the array
            // throws and is caught below, leaving the label unset.
            int pos = EqualizerSettings.getInstance().getReverb();
            reverbText.setText(reverbNames[pos]);
        } catch (Exception e) {

        }
    }

    /**
     * Updates the label and applies the reverb through MusicUtils; saving the choice is left to
     * onReverbClick.
     */
    private void selectReverb(int position) {
        reverbText.setText(reverbNames[position]);
        MusicUtils.setReverb(position);
    }

    // preset
    private void initPreset() {
        // Picks the starting state. A stored preset the service still points to (an id other than
        // the -1000L that clearPresetSelection writes) wins. Otherwise tempPreset is used: as
        // custom values if its title is the custom label, or as a lookup by title. With neither,
        // the default preset is used.
        try {
            presetDatabase = DoodleSQliteManager.getInstance();
            presetAdapter = new PresetEqualizerAdapter(this, presetDatabase);
            presetAdapter.setPresetListener(this);
            presetPopup = new AdapterPopupWindow(this, R.layout.layout_blzpopup, presetAdapter);

            presetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presetPopup.showAsDropDown(v);
                    presetAdapter.notifyDataSetChanged();
                }
            });

            // Read before the decision below, and kept so later edits can update and save it.
            tempPreset = presetDatabase.getTempPreset();

            long presetId = equalizerService.getPresetId();
            Preset preset = presetDatabase.getPreset(presetId);

            if (equalizerService != null && equalizerService.getPresetId() != -1000L && preset != null) {
                applyPreset(preset, false);
            } else if (tempPreset != null) {
                Log.d(TAG, "initPreset: " + tempPreset.getTitle());
                // Compares against the localized custom label, the same text the edit handlers
                // copy from presetText into tempPreset.
                if (tempPreset.getTitle().equals(getText(R.string.preset_custom))) {
                    applyPreset(tempPreset, true);
                } else {
                    applyPreset(presetDatabase.getPresetByTitle(tempPreset.getTitle()), false);
                }

            } else {
                applyPreset(presetDatabase.getDefaultPreset(), false);
                Log.d(TAG, "initPreset: 3");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the controls to a preset's values, subtracting the service minimum for each band: F60
     * 300 with minimum -1500 sets dial progress 1800. Setting the virtualizer and bass sliders
     * also sends those strengths to the service through their listeners.
     */
    private void applyPreset(Preset preset, boolean isCustom) {
        try {
            String title = preset.getTitle();

            if (bandSeekBars != null) {
                int min = equalizerService.getMinBandLevel();

                // Band index to field order is F60, F230, F910, F3k, F14k, the same order as the
                // Preset constructor in the save dialog and the switch in onStopTrackingTouch.
                bandSeekBars.get(0).setProgress(preset.getF60() - min);
                bandSeekBars.get(1).setProgress(preset.getF230() - min);
                bandSeekBars.get(2).setProgress(preset.getF910() - min);
                bandSeekBars.get(3).setProgress(preset.getF3k() - min);
                bandSeekBars.get(4).setProgress(preset.getF14k() - min);
            }

            if (vrSeekBar != null && bassSeekBar != null) {
                vrSeekBar.setProgress(preset.getVr());
                bassSeekBar.setProgress(preset.getBass());
            }

            presetText.setText(title);

            // A custom preset leaves save enabled; a stored preset disables save and enables
            // rename.
            setSaveEnabled(isCustom);

            Log.d(TAG, "setPreset: " + preset.getId());

            // Custom values drop any stored selection; a stored preset is recorded as current in
            // both the database and the service, which is what initPreset checks first on the next
            // start.
            if (isCustom) {
                clearPresetSelection();
            } else {
                presetDatabase.setCurrentPreset(preset);
                equalizerService.setPresetId(preset.getId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends band changes live while a dial moves: progress 1800 plus minimum -1500 sets level 300.
     * The instanceof check ignores any plain SeekBar that reaches this shared callback.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
        try {
            if (seekBar instanceof CircleProgress) {
                CircleProgress bandSeekBar = (CircleProgress) seekBar;
                int band = bandSeekBar.getBand();
                int scaledPos = pos + equalizerService.getMinBandLevel();
                equalizerService.setBandLevel(band, scaledPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * On release, sends the final level again, marks the state as custom, stores the level in the
     * tempPreset field for that band, saves it and drops the stored selection.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (seekBar instanceof CircleProgress) {
                CircleProgress bandSeekBar = (CircleProgress) seekBar;
                int band = bandSeekBar.getBand();
                // Reads the dial's own progress because this callback receives no position.
                int scaledPos = bandSeekBar.getProgress() + equalizerService.getMinBandLevel();
                equalizerService.setBandLevel(band, scaledPos);

                presetText.setText(R.string.preset_custom);
                setSaveEnabled(true);

                if (tempPreset != null) {

                    tempPreset.setTitle(presetText.getText().toString());

                    // Band indices outside 0 to 4 fall through to default, so the level is still
                    // sent but nothing is recorded.
                    switch (band) {
                        case 0:
                            tempPreset.setF60(scaledPos);
                            break;
                        case 1:
                            tempPreset.setF230(scaledPos);
                            break;
                        case 2:
                            tempPreset.setF910(scaledPos);
                            break;
                        case 3:
                            tempPreset.setF3k(scaledPos);
                            break;
                        case 4:
                            tempPreset.setF14k(scaledPos);
                            break;
                        default:
                            break;
                    }

                    presetDatabase.saveTempPreset(tempPreset);
                }

                // Runs even when tempPreset is null, so the service stops pointing at a stored
                // preset whose values no longer match the dials.
                clearPresetSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the selection in both stores: the database current preset becomes null and the
     * service id becomes -1000L, the value initPreset treats as no stored preset, so it falls back
     * to tempPreset.
     */
    private void clearPresetSelection() {
        presetDatabase.setCurrentPreset(null);
        if (equalizerService != null) {
            try {
                equalizerService.setPresetId(-1000L);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also makes the chosen preset the default, which is initPreset's last fallback. tempPreset is
     * replaced with a copy of the choice so the next start can find it by title.
     */
    @Override
    public void onPresetClick(Preset item) {
        presetDatabase.setDefaultPreset(item);
        applyPreset(item, false);
        presetPopup.dismiss();
        tempPreset = new TempPreset(item);
        presetDatabase.saveTempPreset(tempPreset);
    }

    @Override
    public void onPresetLongClick(Preset item) {
        try {
            pendingDeletePreset = item;
            // The popup is dismissed right after the confirmation dialog opens; the deletion
            // happens only when the dialog callback runs.
            new MaterialDialog.Builder(this).content(getResources().getString(R.string.dialog_delete_guide) + " " + item.getTitle() + " ?")
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            if (pendingDeletePreset != null) {
                                presetDatabase.deletePreset(pendingDeletePreset);
                                // Deleting the preset currently on display keeps the dial values
                                // but turns them into custom state. tempPreset is retitled so the
                                // next start restores those values as custom instead of looking up
                                // the deleted title.
                                if (presetText.getText().toString().equals(pendingDeletePreset.getTitle())) {
                                    presetText.setText(R.string.preset_custom);
                                    setSaveEnabled(true);
                                    if (tempPreset != null) {
                                        tempPreset.setTitle(presetText.getText().toString());
                                        presetDatabase.saveTempPreset(tempPreset);
                                    }

                                    clearPresetSelection();
                                }

                                // Cleared after use, so a repeated callback does nothing.
                                pendingDeletePreset = null;
                            }

                        }
                    }).show();
            presetPopup.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Intentionally does nothing.
     */
    @Override
    public void onPresetNew() {
    }

    /**
     * Volume keys move the volume slider by one VOLUME_STEP, for example 700 to 800. Its listener
     * then sends setVolume(8), and returning true stops the default key handling. SeekBar clamps
     * progress to its range, so presses at 0 or max change nothing. Other keys, or a failure here,
     * fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                try {
                    int progress = volumeSeekBar.getProgress();
                    progress += keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 * VOLUME_STEP : VOLUME_STEP;
                    volumeSeekBar.setProgress(progress);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies the reverb, closes the popup and saves the position in EqualizerSettings, which is
     * where initReverb reads it on the next start.
     */
    @Override
    public void onReverbClick(int position) {
        selectReverb(position);
        reverbPopup.dismiss();
        EqualizerSettings.getInstance().setReverb(position);
    }

}
