/*
 * Runs the recording screen as the view half of an AdContract presenter pair. User input from
 * buttons, seek bar drags and dialog results goes to the presenter, and the presenter calls back
 * through the show and hide methods to update widgets. The song comes from the intent extras and
 * reaches the presenter from whichever of b() or setPresenter runs second. A two-page ViewPager
 * inflates its play/pause and lyrics pages lazily and caches them, so widgets on those pages stay
 * null until first shown. A main-thread handler and view animations run a 3-2-1 countdown that
 * ends in presenter.startRecording().
 */
package cos.mos.youtubeplayer.record.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.RecordPreviewActivity;
import cos.mos.youtubeplayer.record.contract.AdContract;
import cos.mos.youtubeplayer.record.dialogs.ControlPanelFragment;
import cos.mos.youtubeplayer.record.dialogs.HeadPhoneDialogFragment;
import cos.mos.youtubeplayer.record.dialogs.LyricDialogFragment;
import cos.mos.youtubeplayer.record.dialogs.TutorialDialogFragment;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.utils.AppUtil;
import cos.mos.youtubeplayer.utils.Logger;
import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends Fragment implements
        AdContract.AdView, ControlPanelFragment.ControlPanelListener,
        HeadPhoneDialogFragment.HeadPhoneDismissListener, LyricDialogFragment.LyricListener,
        TutorialDialogFragment.TutorialListener {
    public static final String CONTROL_PANEL_KEY = "controlPanelDialog";
    public static final String LOCAL_SONG = "localSong";
    public static final int RESULT_CODE_GOTO_RECOMMENDATION = 2;

    private static final String TUTORIAL_DIALOG_KEY = "tutorialDialog";
    private static final String PROGRESS_DIALOG_KEY = "progressDialog";
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    /**
     * Used by updatePlayState: the play/pause overlay stays fully opaque for PLAY_HIDE_START_DELAY (2 s),
     * then fades to transparent over PLAY_HIDE_DURATION (1 s).
     */
    private static final long PLAY_HIDE_DURATION = 1000L;
    private static final long PLAY_HIDE_START_DELAY = 2000L;
    private static final String RECORD_ACTION_DIALOG_KEY = "recordActionDialog";
    private static final String LYRIC_DIALOG_KEY = "lyricDialog";
    private static final String HEAD_PHONE_DIALOG_KEY = "headPhoneDialog";
    /**
     * Page indices for the ViewPager: instantiateItem maps 0 to the play/pause page and 1 to the
     * lyrics page, and the adapter reports exactly two pages.
     */
    private static final int PLAYPAUSE_POSITIOIN = 0;
    private static final int LYRICS_POSITION = 1;

    private boolean viewCreated = false;
    /**
     * Widgets that disableControlsExceptRecord disables together. collectControlViews fills it, and
     * createPlayPauseView adds the play/pause overlay the first time that page is inflated.
     * recordButton is not in the list, which lets disableControlsExceptRecord and disableControls set it on its own.
     */
    private List<View> controlViews = new ArrayList<>();
    private TextView title;
    private View lyricsIcon;
    private TextView nowTime;
    private TextView duration;
    private ImageView vocalRemoval;
    private ImageView recordButton;
    private ImageView backgroundAlbumArt;
    private ImageView recordingIndicator;
    private TextView recordedTime;
    private TextView countDown;
    private ViewPager viewPager;
    private TabLayout dotTabs;
    private ImageView downIcon;
    private View playPauseView;
    private ImageView playPauseButton;
    private ImageView albumArtNormal;
    private ImageView albumArtBlurred;
    private TextView lyricsText;
    private SeekBar seekBar;
    private View audioFocusHint;
    /**
     * Song read from the intent extras in b(). It is handed to the presenter either there or in
     * setPresenter, depending on which of the two runs last.
     */
    private Song music;
    private View lyricsView;
    private View playPauseUpperLayer;
    private NativeAdLayout adContainer;
    /**
     * Bound to the main looper, so countdown steps posted from animation callbacks run on the UI
     * thread; E() clears every pending message on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AdContract.AdPresenter presenter;
    private static final String TAG = "RecordFragment";

    public RecordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the "music" parcelable from the extras of p()'s intent. If the presenter is
        // already set, the song goes to it here with false; otherwise setPresenter delivers it
        // later with true.
        music = getActivity().getIntent().getExtras().getParcelable("music");
        if (presenter != null) {
            presenter.setSong(music, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
        // The countdown listener is cleared before cancel because cancelling an animator still
        // reports onAnimationEnd, which here would post the next countdown step.
        // removeCallbacksAndMessages then drops any step that was already posted.
        countDown.animate().setListener(null);
        countDown.animate().cancel();
        handler.removeCallbacksAndMessages(null);
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;

        // A ControlPanelFragment is looked up under CONTROL_PANEL_KEY only on a restored instance,
        // and the s().a().a(cpf).e() chain runs only when one is found.
        if (savedInstanceState != null) {
            ControlPanelFragment cpf = (ControlPanelFragment) getChildFragmentManager().findFragmentByTag(CONTROL_PANEL_KEY);

            if (cpf != null) {
                getChildFragmentManager().beginTransaction().remove(cpf).commitNow();
            }
        }

        // findViews must run before setupViews, because setupViews dereferences every field that
        // findViews fills.
        findViews();
        setupViews();
    }

    private void setupViews() {
        title.setSelected(true);
        collectControlViews();
        setupSeekBar();
        setupClickListeners();
        setupViewPager();
    }

    private void setupViewPager() {
        // The adapter returns the cached page views themselves as page keys, so isViewFromObject
        // is a plain identity check.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Two pages, matching the two positions instantiateItem accepts; any other
                // position throws a RuntimeException.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                switch (position) {
                case PLAYPAUSE_POSITIOIN:
                    return createPlayPauseView(container);
                case LYRICS_POSITION:
                    return createLyricsView(container);
                default:
                    throw new RuntimeException("View Pager's position is invalid: " + position);
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the page. The view stays cached in playPauseView or lyricsView and
                // is re-added on the next instantiateItem for that position.
                container.removeView((View) object);
            }

        });

        // dotTabs is bound after the adapter is set, so the tab strip gets one dot per page, two
        // in all.
        viewPager.requestLayout();
        dotTabs.setupWithViewPager(viewPager);
    }

    private void setupClickListeners() {
        lyricsIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showLyricDialog();
            }
        });

        // These clicks carry no state of their own: vocal removal forwards to presenter.toggleVocalRemoval
        // and the record button to presenter.toggleRecording. Their selected state is set only in
        // updateVocalRemoval and updateRecordingState.
        vocalRemoval.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.toggleVocalRemoval();
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.toggleRecording();
            }
        });

        downIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(getActivity());
            }
        });

        // Tapping the audio-focus hint calls presenter.play; the hint itself is shown by
        // showAudioFocusHint and hidden by hideAudioFocusHint.
        audioFocusHint.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.play();
            }
        });
    }

    /**
     * The dialog is seeded with presenter.getLyric(), the same text the lyrics page shows, and
     * an edited value comes back through onLyricSaved.
     */
    private void showLyricDialog() {
        LyricDialogFragment.newInstance(presenter.getLyric()).show(getChildFragmentManager(), LYRIC_DIALOG_KEY);
    }

    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only user drags are forwarded. showProgress also sets the progress, and without the
            // fromUser check every presenter update would be echoed back as a seek.
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    presenter.seekTo(progress);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void collectControlViews() {
        controlViews.add(lyricsIcon);
        controlViews.add(seekBar);
        controlViews.add(vocalRemoval);
    }

    private void findViews() {
        // Views are looked up from B(), cast to ViewGroup. The pager-page widgets are not found
        // here, since they live in layouts that createPlayPauseView and createLyricsView inflate
        // later.
        ViewGroup root = (ViewGroup) getView();
        lyricsIcon = root.findViewById(R.id.fragment_record_lyrics_icon);
        seekBar = root.findViewById(R.id.fragment_record_seekbar);
        nowTime = root.findViewById(R.id.fragment_record_now_time);
        duration = root.findViewById(R.id.fragment_record_duration);
        vocalRemoval = root.findViewById(R.id.fragment_record_vocal_removal);
        recordButton = root.findViewById(R.id.fragment_record_record_button);
        backgroundAlbumArt = root.findViewById(R.id.fragment_record_background_albumart);
        recordingIndicator = root.findViewById(R.id.fragment_record_recording_indicator);
        recordedTime = root.findViewById(R.id.fragment_record_recorded_time);
        countDown = root.findViewById(R.id.fragment_record_count_down);
        viewPager = root.findViewById(R.id.fragment_record_view_pager);
        dotTabs = root.findViewById(R.id.fragment_record_dot_tabs);
        downIcon = root.findViewById(R.id.fragment_record_down_icon);
        title = root.findViewById(R.id.fragment_record_title);
        audioFocusHint = root.findViewById(R.id.audio_focus_lost_hint);
        adContainer = root.findViewById(R.id.record_fragment_ad_container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setPresenter(AdContract.AdPresenter presenter) {
        // Stores the presenter and, if b() has already read the song, passes it on with true. With
        // a null song nothing is sent here, and b() sends it instead once it has run.
        this.presenter = presenter;
        final Song song = music;

        if (song != null) {
            presenter.setSong(song, true);
        }
    }

    @Override
    public void updateVocalRemoval() {
        // vocalRemoval's selected state mirrors presenter.isVocalRemoved().
        vocalRemoval.setSelected(presenter.isVocalRemoved());
    }

    @Override
    public void updateRecordingState() {
        recordButton.setSelected(presenter.isRecording());
        // Padding switches between 20 dp and 8 dp, converted to pixels with the display density
        // from q(). At density 2.0 that gives 40 px or 16 px on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                presenter.isRecording() ? 20 : 8, this.getResources().getDisplayMetrics());
        recordButton.setPadding(padding, padding, padding, padding);
        // The recording indicator follows the same isRecording flag, while recordedTime follows
        // hasStartedRecording on its own.
        recordingIndicator.setVisibility(presenter.isRecording() ? View.VISIBLE : View.GONE);
        recordedTime.setVisibility(!presenter.hasStartedRecording() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showLyric() {
        // lyricsText exists only after the lyrics page is inflated, and createLyricsView sets no
        // text, so a page created later shows its text only after the next call here.
        if (lyricsText != null) {
            // A null title falls back to the default lyric hint string.
            if (presenter.getLyric() == null) {
                lyricsText.setText(R.string.default_lyric_hint);
            }
            else {
                lyricsText.setText(presenter.getLyric());
            }
        }
    }

    @Override
    public void updatePlayState() {

        // Button selection tracks isPlaying; the null check covers the case where the play/pause
        // page is not yet inflated.
        if (playPauseButton != null) {
            playPauseButton.setSelected(presenter.isPlaying());
        }

        // Any running fade is cancelled and the opacity reset, so each call restarts the hide
        // cycle from fully visible. When isPlaying is false, the overlay simply stays visible.
        if (playPauseUpperLayer == null) {
            return;
        }
        playPauseUpperLayer.animate().cancel();
        playPauseUpperLayer.setAlpha(1.0f);

        if (presenter.isPlaying()) {
            playPauseUpperLayer.animate()
                    .alpha(0.0f)
                    .setStartDelay(PLAY_HIDE_START_DELAY)
                    .setDuration(PLAY_HIDE_DURATION)
                    .start();
        }
    }

    @Override
    public void showProgress(String currentTimeString, String durationString, int progress) {
        nowTime.setText(currentTimeString);
        duration.setText(durationString);
        // This setProgress does not reach the presenter, because the seek listener ignores changes
        // that do not come from the user.
        seekBar.setProgress(progress);
    }

    @Override
    public void showRecordedTime(String title) {
        recordedTime.setText(title);
    }

    @Override
    public void startCountdown() {

        // A count of 3 takes about three seconds: each number animates for 800 ms, then waits 200
        // ms before the next one starts.
        final int count = 3;
        showCountdown(count);
    }

    @Override
    public void hideAdContent() {
    }

    @Override
    public void disableControlsExceptRecord() {
        // Disables every collected control, including the play/pause overlay once it exists, then
        // re-enables recordButton. This leaves recording usable while the other collected controls
        // are off.
        for (View view : this.controlViews) {
            view.setEnabled(false);
        }

        recordButton.setEnabled(true);
    }

    @Override
    public void disableControls() {
        // Works like disableControlsExceptRecord, but recordButton ends up disabled as well, because it is turned
        // off after disableControlsExceptRecord turns it on.
        disableControlsExceptRecord();
        recordButton.setEnabled(false);
    }

    @Override
    public void requestRecordPermission() {

        // When RECORD_AUDIO already checks as PERMISSION_GRANTED, nothing happens here and
        // onRecordPermissionResult is not called. Otherwise the outcome of the request arrives in
        // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_RECORD_AUDIO.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void showSongInfo() {
        // One URI feeds up to three image loads, and the two page images are skipped until their
        // pages exist. The lyrics-page copy is blurred at 60 against 30 for the background, and
        // each chain names a matching default drawable.
        Uri uri = presenter.getAdUri();

        if (albumArtNormal != null) {
            Picasso.with(getContext())
                    .load(uri)
                    .placeholder(R.drawable.default_albumart_for_playing)
                    .error(R.drawable.default_albumart_for_playing)
                    .into(albumArtNormal);
        }

        if (albumArtBlurred != null) {
            Picasso.with(getContext())
                    .load(uri)
                    .placeholder(R.drawable.default_albumart_for_playing_blurred)
                    .error(R.drawable.default_albumart_for_playing_blurred)
                    .transform(new BlurTransformation(getContext(), 60))
                    .into(albumArtBlurred);
        }

        Picasso.with(getContext())
                .load(uri)
                .placeholder(R.drawable.default_albumart_for_playing_blurred)
                .error(R.drawable.default_albumart_for_playing_blurred)
                .transform(new BlurTransformation(getContext(), 30))
                .into(backgroundAlbumArt);

        title.setText(presenter.getAdText());
    }

    @Override
    public void showTutorial() {
        // Opens the tutorial dialog under TUTORIAL_DIALOG_KEY; a don't-show-again choice comes
        // back through onDontShowAgain, which calls presenter.dontShowTutorialAgain.
        new TutorialDialogFragment().show(getChildFragmentManager(), TUTORIAL_DIALOG_KEY);
    }

    @Override
    public void openPreview(String bgmPath, String mixPath, Song lis) {
        // The preview fragment hands this whole extras bundle to RecordPreviewPresenter.start, so the keys
        // "BGMPath", "VocalPath" and "LocalSong" must match what its presenter reads. p().finish()
        // runs right after startActivity.
        Intent intent = new Intent(getContext(), RecordPreviewActivity.class);
        intent.putExtra("BGMPath", bgmPath);
        intent.putExtra("VocalPath", mixPath);
        intent.putExtra("LocalSong", lis);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void hideAudioFocusHint() {
        // The audio-focus hint is toggled only by these two callbacks: hideAudioFocusHint hides it and
        // showAudioFocusHint shows it.
        audioFocusHint.setVisibility(View.GONE);
    }

    @Override
    public void showAudioFocusHint() {
        audioFocusHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDuration(int progress) {
        // The value becomes the seek bar's maximum, which sets the range for both showProgress's
        // progress and user drags.
        seekBar.setMax(progress);
    }

    @Override
    public void showNativeAd(NativeAd nativeAd) {
        adContainer.setVisibility(View.VISIBLE);
        AppUtil.bindNativeAd(nativeAd, adContainer, this.getContext());
    }

    @Override
    public void showAdFooter() {
        new HeadPhoneDialogFragment().show(getChildFragmentManager(), HEAD_PHONE_DIALOG_KEY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // An empty grantResults, as when the request is interrupted, counts as denied.
                // Only a first entry equal to PERMISSION_GRANTED passes true to onRecordPermissionResult.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.onRecordPermissionResult(true);
                }
                else {
                    presenter.onRecordPermissionResult(false);
                }
            }
        }
    }

    /**
     * Recursive step: a count of 0 ends the sequence by hiding the view and calling
     * presenter.startRecording(), and any positive count shows the number, animates it and schedules
     * count - 1. Starting from 3, it shows 3, 2, 1 and then resumes.
     */
    private void showCountdown(final int count) {

        if (count == 0) {
            countDown.setVisibility(View.GONE);
            presenter.startRecording();
            return;
        }

        countDown.setText(Integer.toString(count));
        countDown.setVisibility(View.VISIBLE);
        // Each number starts invisible at four times its size, then settles to full opacity at
        // normal size over 800 ms, slowing toward the end.
        countDown.setAlpha(0f);
        countDown.setScaleX(4f);
        countDown.setScaleY(4f);

        countDown.animate()
                .alpha(1)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(800)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {

                    }

                    @Override public void onAnimationEnd(Animator animation) {
                        Logger.debug(TAG, "Animation Ended");
                        countDown.setVisibility(View.GONE);

                        // The next number is posted through handler with a 200 ms gap instead of
                        // being started directly, which lets E() drop it with
                        // removeCallbacksAndMessages.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showCountdown(count - 1);
                            }
                        }, 200);
                    }

                    @Override public void onAnimationCancel(Animator animation) {

                    }

                    @Override public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    /**
     * Dialog callbacks pass their values to the presenter unchanged: the lyric to saveLyric,
     * tempo to setAdIndex and pitch to setAdDelay.
     */
    @Override
    public void onLyricSaved(String lyric) {
        presenter.saveLyric(lyric);
    }

    @Override
    public void onTempoChanged(int tempo) {
        presenter.setAdIndex(tempo);
    }

    @Override
    public void onPitchChanged(int pitch) {
        presenter.setAdDelay(pitch);
    }

    @Override
    public void onDontShowAgain() {
        presenter.dontShowTutorialAgain();
    }

    private Object createPlayPauseView(ViewGroup container) {
        // The page is inflated and wired once, then cached and reused, so the click listener and
        // the controlViews entry are added only on the first call.
        if (playPauseView == null) {
            playPauseView = getLayoutInflater().inflate(R.layout.fragment_record_view_pager_play_pause,
                    container, false);

            playPauseButton = playPauseView.findViewById(R.id.fragment_record_play_pause_button);
            albumArtNormal = playPauseView.findViewById(R.id.fragment_record_album_art_normal);
            playPauseUpperLayer = playPauseView.findViewById(R.id.fragment_record_play_pause_upper_layer);
            playPauseUpperLayer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    presenter.togglePlayPause();
                }
            });
            this.controlViews.add(playPauseUpperLayer);
        }

        // A View can have only one parent, and addView throws if it still has one, so a cached
        // page still attached elsewhere is detached first.
        if (playPauseView.getParent() != null) {
            ((ViewGroup) playPauseView.getParent()).removeView(playPauseView);
        }

        container.addView(playPauseView);
        return playPauseView;
    }

    /**
     * Uses the same caching and detaching scheme as createPlayPauseView; tapping the lyrics text
     * opens the same editor dialog as lyricsIcon.
     */
    private Object createLyricsView(ViewGroup container) {
        if (lyricsView == null) {
            lyricsView = getLayoutInflater().inflate(R.layout.fragment_record_view_pager_lyrics, container, false);
            lyricsText = lyricsView.findViewById(R.id.fragment_record_lyrics);

            lyricsText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showLyricDialog();
                }
            });
            albumArtBlurred = lyricsView.findViewById(R.id.fragment_record_album_art_blurred);
        }

        if (lyricsView.getParent() != null) {
            ((ViewGroup) lyricsView.getParent()).removeView(lyricsView);
        }

        container.addView(lyricsView);
        return lyricsView;
    }

    /**
     * A dismissed dialog restarts the countdown through startCountdown, which ends in
     * presenter.startRecording().
     */
    @Override
    public void onDialogDismissed() {
        startCountdown();
    }
}
