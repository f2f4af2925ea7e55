/*
 * Shows the preview of a finished recording as the view side of a MainContract presenter, which
 * Dagger injects in onAttach before super runs. b() hands the intent extras to the presenter, and
 * the presenter then drives the screen through callbacks. These are a progress dialog built in
 * showProgressDialog and updated by showGenerateProgress, playback text and seek position in showProgress,
 * and a save dialog whose name returns through onNameSaved. Three mixing sliders and the preview
 * seek bar send their values to the presenter. The close button and the back press share one exit
 * dialog, whose choice maps to presenter calls.
 */
package cos.mos.youtubeplayer.record.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.customviews.TextProgressSeekBar;
import cos.mos.youtubeplayer.record.contract.MainContract;
import cos.mos.youtubeplayer.record.dialogs.ControlPanelFragment;
import cos.mos.youtubeplayer.record.dialogs.ProgressDialogFragment;
import cos.mos.youtubeplayer.record.dialogs.RecordPreviewExitDialogFragment;
import cos.mos.youtubeplayer.record.dialogs.SaveDialogFragment;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.AppUtil;
import dagger.android.support.AndroidSupportInjection;
import jp.wasabeef.picasso.transformations.BlurTransformation;

public class RecordPreviewFragment extends Fragment implements
        MainContract.MainView, RecordPreviewExitDialogFragment.ExitListener, SaveDialogFragment.SaveListener {
    public static final String EXIT_TAG = "EXIT";
    private static final String TUTORIAL_DIALOG_KEY = "tutorial";
    private static final String PROGRESS_DIALOG_TAG = "progress";
    private static final String SAVE_DIALOG_KEY = "save";
    private static final String CONTROL_PANEL_TAG = "controlPanel";
    private static final String ARG_RECORDED_ITEM = "recorded_item";

    private View playView;
    private View saveView;
    private View closeView;
    private View resetView;
    private ImageView backgroundView;
    private TextView titleText;
    private TextView playTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private TextProgressSeekBar musicVolumeBar;
    private TextProgressSeekBar vocalVolumeBar;
    private TextProgressSeekBar syncBar;
    private NativeAdLayout adContainer;
    private ImageView albumArt;
    /**
     * Package-private so that RecordPreviewFragmentMembersInjector can assign it during onAttach.
     */
    MainContract.MainPresenter presenter;
    private ProgressDialogFragment progressDialog;
    /**
     * The progress at which the user released the preview seek bar. While it is non-null,
     * showProgress leaves the bar alone until the presenter reports exactly that value.
     */
    private Integer pendingProgress = null;

    public RecordPreviewFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so presenter is set before any later lifecycle
        // method here uses it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        Bundle extras = getActivity().getIntent().getExtras();
        // The second argument is true only when savedInstanceState is non-null, so presenter.start
        // learns whether this is a recreation.
        presenter.start(extras, savedInstanceState != null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are found and wired before super.onViewCreated. On a restore, any
        // ControlPanelFragment or save dialog found under its tag is passed through the
        // s().a().a(...).e() chain.
        findViews();
        setupViews();

        if (savedInstanceState != null) {
            ControlPanelFragment cpf = (ControlPanelFragment) getChildFragmentManager().findFragmentByTag(CONTROL_PANEL_TAG);

            if (cpf != null) {
                getChildFragmentManager().beginTransaction().remove(cpf).commitNow();
            }

            Fragment sdp = getChildFragmentManager().findFragmentByTag(SAVE_DIALOG_KEY);

            if (sdp != null) {
                getChildFragmentManager().beginTransaction().remove(sdp).commitNow();
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViews() {
        titleText.setSelected(true);

        // setClipToOutline exists only from API 21, so on older devices the album art is shown
        // unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            albumArt.setClipToOutline(true);
        }

        loadAlbumArt();
        setupPreviewSeekBar();
        setupButtons();
        setupSeekBars();
        setupResetButton();
    }

    private void setupResetButton() {
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reset restores both volumes to 100 and sync to 50, which the sync hint shows as
                // 0.0s. setProgress notifies the shared listener, so these values reach the
                // presenter, except for a bar that already holds the value, where no callback
                // fires.
                vocalVolumeBar.setProgress(100);
                musicVolumeBar.setProgress(100);
                syncBar.setProgress(50);
            }
        });
    }

    private void setupSeekBars() {
        // One listener serves all three bars and dispatches by identity: music volume to
        // setBgmVolume, vocal volume to setVocalVolume and sync to setVocalDelay. Unlike the
        // preview seek bar, it does not check fromUser, so programmatic changes are forwarded too.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == musicVolumeBar) {
                    presenter.setBgmVolume(progress);
                }

                if (seekBar == vocalVolumeBar) {
                    presenter.setVocalVolume(progress);
                }

                if (seekBar == syncBar) {
                    presenter.setVocalDelay(progress);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        musicVolumeBar.setOnSeekBarChangeListener(listener);
        vocalVolumeBar.setOnSeekBarChangeListener(listener);
        syncBar.setOnSeekBarChangeListener(listener);

        syncBar.setHintFeeder(new TextProgressSeekBar.HintFeeder() {
            @Override public String getHint(TextProgressSeekBar seekBar) {
                // Maps progress to an offset in seconds as progress / 10 minus 5, so 0 shows
                // -5.0s, 50 shows 0.0s and 73 shows 2.3s.
                return String.format("%.1fs", seekBar.getProgress() / 10.0 - 5);
            }
        });
    }

    private void setupButtons() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Play forwards to presenter.togglePlayPause, save to presenter.requestSave, and close
                // opens the exit dialog.
                if (view == playView) {
                    presenter.togglePlayPause();
                }

                if (view == saveView) {
                    presenter.requestSave();
                }

                if (view == closeView) {
                    showExitDialog();
                }
            }
        };
        playView.setOnClickListener(listener);
        saveView.setOnClickListener(listener);
        closeView.setOnClickListener(listener);
    }

    private void showExitDialog() {
        // An existing fragment under EXIT_TAG means the dialog has already been added, so repeated
        // close taps or back presses do not add another.
        if (getChildFragmentManager().findFragmentByTag(EXIT_TAG) != null) {
            return;
        }

        RecordPreviewExitDialogFragment raddf = new RecordPreviewExitDialogFragment();
        getChildFragmentManager().beginTransaction()
                .add(raddf, EXIT_TAG)
                .commit();
    }

    private void setupPreviewSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags reach seekTo, so the programmatic setProgress in showProgress
                // is not echoed back.
                if (fromUser) {
                    presenter.seekTo(progress);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // Remembering the release position lets showProgress ignore stale progress reports
                // that would otherwise snap the thumb back before the presenter catches up with
                // the seek.
                pendingProgress = seekBar.getProgress();
            }
        });
    }

    public void loadAlbumArt() {
        // Both images load presenter.getAlbumArtUri(): the background is blurred at 30 and the album
        // art is left unblurred, each with its own default drawable. The seek bar max comes from
        // getDurationSeconds, and updateDuration applies it again.
        Picasso.with(getContext())
                .load(presenter.getAlbumArtUri())
                .transform(new BlurTransformation(getContext(), 30))
                .placeholder(R.drawable.default_albumart_for_playing_blurred)
                .error(R.drawable.default_albumart_for_playing_blurred)
                .into(backgroundView);

        Picasso.with(getContext())
                .load(presenter.getAlbumArtUri())
                .placeholder(R.drawable.default_albumart_for_playing)
                .error(R.drawable.default_albumart_for_playing)
                .into(albumArt);

        titleText.setText(presenter.getSongTitle());
        seekBar.setMax(presenter.getDurationSeconds());
    }

    @Override
    public void dismissProgressDialog() {
        // progressDialog is set by showProgressDialog or found again under its tag in onCreate, so
        // this method, like showGenerateProgress, expects showProgressDialog to have run first. The
        // reference is dropped after c().
        progressDialog.dismissAllowingStateLoss();
        progressDialog = null;
    }

    @Override
    public void showTutorial() {

    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void showSaveDialog() {
        SaveDialogFragment.newInstance(presenter.getSongTitle()).show(getChildFragmentManager(), SAVE_DIALOG_KEY);
    }

    @Override
    public void showProgressDialog() {
        progressDialog = new ProgressDialogFragment();
        progressDialog.show(getChildFragmentManager(), PROGRESS_DIALOG_TAG);
    }

    @Override
    public void showMainAd(NativeAd ad) {
        adContainer.setVisibility(View.VISIBLE);
        AppUtil.bindNativeAd(ad, adContainer, getContext());
    }

    private void findViews() {
        backgroundView = getView().findViewById(R.id.fragment_record_preview_background);
        closeView = getView().findViewById(R.id.fragment_record_preview_close);
        titleText = getView().findViewById(R.id.fragment_record_preview_title);
        playTimeText = getView().findViewById(R.id.fragment_record_preview_playtime);
        durationText = getView().findViewById(R.id.fragment_record_preview_duration);
        seekBar = getView().findViewById(R.id.fragment_record_preview_seekbar);
        playView = getView().findViewById(R.id.fragment_record_preview_play);
        saveView = getView().findViewById(R.id.fragment_record_preview_save);
        musicVolumeBar = getView().findViewById(R.id.fragment_record_preview_music_volume);
        vocalVolumeBar = getView().findViewById(R.id.fragment_record_preview_vocal_volume);
        syncBar = getView().findViewById(R.id.fragment_record_preview_sync);
        adContainer = getView().findViewById(R.id.fragment_record_preview_ad_container);
        resetView = getView().findViewById(R.id.fragment_record_preview_reset);
        albumArt = getView().findViewById(R.id.fragment_record_preview_albumart);
    }

    @Override
    public void updatePlayState() {
        // The play button's selected state mirrors presenter.isPlaying().
        playView.setSelected(presenter.isPlaying());
    }

    @Override
    public void showProgress(String timeString, String duration, int progress) {
        playTimeText.setText(timeString);
        durationText.setText(duration);

        // Example: the user releases at 1200 and the presenter next reports 800. The bar stays at
        // 1200 while the time texts still update, and when 1200 arrives, pendingProgress is
        // cleared and normal tracking resumes.
        if (pendingProgress != null) {
            if (pendingProgress != progress) {
                return;
            }
            else {
                pendingProgress = null;
            }
        }

        seekBar.setProgress(progress);
    }

    @Override
    public void showGenerateProgress(int index) {
        progressDialog.setProgress(index);
    }

    @Override
    public void updateDuration() {
        seekBar.setMax(presenter.getDurationSeconds());
    }

    @Override
    public void onNameSaved(String title) {
        presenter.save(title);
    }

    @Override
    public void onExitChoice(RecordPreviewExitDialogFragment.ExitAction action) {
        // RERECORD maps to rerecord and DISCARD to discard, while CANCEL only logs an
        // analytics event and leaves the screen unchanged.
        switch (action) {
        case RERECORD:
            presenter.rerecord();
            break;

        case DISCARD:
            presenter.discard();
            break;
        case CANCEL:
            AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Cancel");
            break;
        default:
            break;
        }
    }

    /**
     * Always returns true after requesting the exit dialog, which goes through the same EXIT_TAG
     * guard as the close button.
     */
    public boolean onBackPressed() {
        showExitDialog();
        return true;
    }
}
