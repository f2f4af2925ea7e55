/*
 * Drives the full-screen now-playing panel. It binds the transport, favorite, repeat, volume and
 * settings controls, and keeps the title, artist, duration and seek bar in step with MusicUtils.
 * It also pages album covers in a ViewPager, where swiping to another page skips tracks. Playback
 * events arrive through the listener callbacks registered with MessageDispatcher and lead into
 * refreshDisplay or syncCoverPager. The cover of the current page is blurred on a background task
 * and cross-faded into the backdrop. Subclasses inflate the layout and call registerListeners and
 * bindViews; they also supply the play/pause icon logic through updatePlayPauseIcon.
 */
package com.elremex.musicplayer.fragments2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elremex.musicplayer.IAudioManager;
import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.EqualizerActivity;
import com.elremex.musicplayer.adapters.AlbumCoverAdapter;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.broadcast.MyVolumeReceiver;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.FavoriteSong;
import com.elremex.musicplayer.dialog.AddToPlaylistDialog;
import com.elremex.musicplayer.dialog.EditTagDialog;
import com.elremex.musicplayer.dialog.SleepTimerDialog;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.listener.PlayerListener;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.messaging.PlayStateListener;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import com.elremex.musicplayer.util.AsyncRunner;
import com.elremex.musicplayer.util.BlurUtil;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.EqualizerServiceProvider;
import com.elremex.musicplayer.util.FragmentNavigator;
import com.elremex.musicplayer.util.PopupMenuHelper;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.widgets.CircleProgress;

/**
 * Abstract base for both panel variants; the only member a subclass must provide is
 * updatePlayPauseIcon, which draws the play/pause button and attaches its click handler.
 */
public abstract class QuickControlsFragment extends
        Fragment implements
        View.OnClickListener,
        PlayerListener,
        ViewPager.OnPageChangeListener,
        PlayStateListener,

        MyVolumeReceiver.VolumeListener {

    private static final String TAG = "a";

    public static QuickControlsFragment instance;
    private ImageView blurredArtView;
    private AlbumCoverAdapter pagerAdapter;
    /**
     * Page index last recorded by onPageSelected(int); a new page is compared with it to decide between next
     * and previous.
     */
    private int currentPage;
    private View rootView;
    /**
     * Set to the playing song id whenever syncCoverPager positions the pager with an adapter
     * present; -1 marks that no song has been synced since the panel was last hidden.
     */
    private long lastSongId = -1;
    TextView elapsedView;
    SeekBar progressBar;
    /**
     * Repeat mode cached by updatePlayMode; the flag playMode == 3 is what the queue and index
     * lookups receive, so a stale value makes cover order and index disagree with playback.
     */
    int playMode;
    String themeKey;
    int themeColor;
    TextView artistView;

    ImageView repeatButton;
    ImageView favoriteButton;
    AppCompatImageView playPauseButton;
    ImageView playQueueButton;
    View volumeLayout;
    CircleProgress volumeSlider;
    private ObjectAnimator showVolumeAnim;
    private ObjectAnimator hideVolumeAnim;
    View detailView;
    ImageView settingsButton;
    ImageView slideDownButton;
    ImageView volumeButton;
    ImageView equalizerButton;
    ImageView nextButton;
    ImageView previousButton;
    View toolbarView;
    TextView durationView;
    TextView titleView;
    /**
     * Created in onCreate(Bundle); subclass click handlers use it to delay the play/pause toggle.
     */
    Handler handler;

    /**
     * Volume levels are multiplied by this to give the circular slider finer travel: a maximum
     * level of 15 becomes a slider max of 1500, and slider progress 740 maps back to level 7 by
     * integer division.
     */
    private static final int VOLUME_STEP = 100;

    ViewPager coverPager;

    /**
     * Picks PlayPauseFragment on Ice Cream Sandwich and later and IconPlayFragment otherwise.
     */
    public static QuickControlsFragment createFragment() {
        QuickControlsFragment panel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            panel = new PlayPauseFragment();
        } else {
            panel = new IconPlayFragment();
        }

        return panel;
    }

    public static QuickControlsFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeKey = ThemeUtils.getBrandTag();
        themeColor = com.afollestad.appthemeengine.c_2.c(getActivity(), themeKey);
        handler = new Handler();
    }

    /**
     * Looks up every control in the inflated panel and wires its listeners. Subclasses call it
     * from onCreateView, and it must run before initControls, because refreshDisplay then uses
     * titleView, artistView and progressBar without null checks.
     */
    protected void bindViews(View view) {
        rootView = view;
        // Returning true consumes every touch on the panel root, so taps on empty areas do not
        // fall through to views underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        view.findViewById(R.id.btn_slide_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is requested by sending message 2 through the dispatcher handler rather
                // than by calling hidePanel here.
                MessageDispatcher.getHandler().sendEmptyMessage(2);
            }
        });


        volumeLayout = view.findViewById(R.id.volumn_layout);
        volumeLayout.setOnClickListener(this);
        // Property animators need Honeycomb. On older versions both animator fields stay null, and
        // onClick toggles the overlay's visibility directly instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The fade-out ends by making the layout INVISIBLE, so the fully transparent overlay
            // stops taking taps.
            hideVolumeAnim = ObjectAnimator.ofFloat(volumeLayout, "alpha", 1f, 0f).setDuration(300);
            hideVolumeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    volumeLayout.setVisibility(View.INVISIBLE);
                }
            });
            // The fade-in also sets VISIBLE on completion; onClick already sets VISIBLE before
            // starting it so the fade is drawn.
            showVolumeAnim = ObjectAnimator.ofFloat(volumeLayout, "alpha", 0f, 1f).setDuration(300);
            showVolumeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    volumeLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        volumeSlider = (CircleProgress) view.findViewById(R.id.volumn_seekbar);
        slideDownButton = (ImageView) view.findViewById(R.id.btn_slide_down);
        playQueueButton = (ImageView) view.findViewById(R.id.btn_play_queue);
        playQueueButton.setOnClickListener(this);
        settingsButton = (ImageView) view.findViewById(R.id.btn_setting);
        // The settings button uses its own popup-menu listener instead of this fragment's onClick.
        settingsButton.setOnClickListener(settingsMenuListener);

        blurredArtView  = (ImageView)   view.findViewById(R.id.nowplayingalbumartblur);
        coverPager      = (ViewPager)   view.findViewById(R.id.player_album_cover_viewpager);
        favoriteButton  = (ImageView)   view.findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(this);
        equalizerButton = (ImageView)   view.findViewById(R.id.btn_equalizer);
        equalizerButton.setOnClickListener(this);
        volumeButton    = (ImageView)   view.findViewById(R.id.btn_volume);
        volumeButton.setOnClickListener(this);
        repeatButton    = (ImageView)   view.findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);
        nextButton      = (ImageView)   view.findViewById(R.id.next);
        previousButton  = (ImageView)   view.findViewById(R.id.previous);
        playPauseButton = (AppCompatImageView) view.findViewById(R.id.playpausefloating);
        titleView       = (TextView)    view.findViewById(R.id.song_title);
        artistView      = (TextView)    view.findViewById(R.id.song_artist);
        durationView    = (TextView)    view.findViewById(R.id.song_duration);
        elapsedView     = (TextView)    view.findViewById(R.id.song_elapsed_time);
        progressBar     = (SeekBar)     view.findViewById(R.id.song_progress);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getBrandTag());
        // Paired with coverPager.removeOnPageChangeListener(this) in onDestroyView(), which undoes this registration.
        coverPager.addOnPageChangeListener(this);
    }

    /**
     * Runs initControls after the base call; it depends on the views bound in onCreateView through
     * bindViews.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initControls();
    }

    /**
     * Removes the registrations made for this panel: the pager listener, the MessageDispatcher
     * listener and the volume listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        coverPager.removeOnPageChangeListener(this);
        MessageDispatcher.removeListener(this);
        MusicPlayerApp.getInstance().volumeReceiver.removeListener(this);
    }

    /**
     * refreshDisplay runs before the adapter exists. On this first pass syncCoverPager finds
     * pagerAdapter null and only moves the pager, so onPageSelected(position) is not called and no skip can be
     * triggered.
     */
    private void initControls() {
        refreshDisplay();
        initSeekBar();
        pagerAdapter = new AlbumCoverAdapter(getFragmentManager(), null);
        coverPager.setAdapter(pagerAdapter);

        // findViewById may return null for these buttons, so their listeners are attached only
        // when the views exist.
        if(nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicUtils.next();
                    AnalyticsTracker.trackClick("Playing_Page", "Next_Button");
                }
            });
        }
        if(previousButton != null) {
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicUtils.previous();
                    AnalyticsTracker.trackClick("Playing_Page", "Prev_Button");
                }
            });
        }
    }

    abstract protected void updatePlayPauseIcon();

    /**
     * Skips all work when the button is unbound or getActivity() is null. Any mode other than 1, 2 or 3 (for
     * example 0) falls through to the play-list icon.
     */
    public void updateRepeatIcon() {
        if(repeatButton != null && getActivity() != null) {
            int mode = MusicUtils.getRepeatMode();
            // 3: shuffle, 1: repeat one, 2: repeat all
            if (mode == 3) {
                repeatButton.setImageResource(R.drawable.ic_all_shuffle);
            } else {
                if (mode == 1) {
                    repeatButton.setImageResource(R.drawable.ic_play_repeat_one);
                } else {
                    if(mode == 2) {
                        repeatButton.setImageResource(R.drawable.ic_play_repeat);
                    } else {
                        repeatButton.setImageResource(R.drawable.ic_play_list);
                    }
                }
            }
        }
    }

    /**
     * Seeks only on user drags and updates the elapsed label at once instead of waiting for the
     * next progressUpdater tick.
     */
    private void initSeekBar() {
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // progressUpdater's setProgress calls also land here with fromUser false; the
                    // check keeps those programmatic updates from seeking playback to where it
                    // already is.
                    if (fromUser) {
                        AnalyticsTracker.trackClick("Playing_Page", "Seek");
                        // Example: with a max of 240000, a drag to 239800 is clamped to 239000, so
                        // a user seek never lands in the final 1000 units.
                        if (progress > seekBar.getMax() - 1000) // don't let it go to the end
                            progress = seekBar.getMax() - 1000;
                        MusicUtils.seekTo(progress);
                        if (elapsedView != null && getActivity() != null) {
                            // Uses the clamped progress, so the label matches the position
                            // actually sent to seekTo.
                            elapsedView.setText(DeviceUtils.formatDuration(getActivity(), (progress / 1000)));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            });
        }
    }

    /**
     * Set by the subclasses' play/pause click so that the next refreshDisplay leaves the cover
     * pager alone once; refreshDisplay clears it on every call, whether or not the sync ran.
     */
    protected boolean refreshSkipped = false;
    /**
     * Rebuilds the panel from MusicUtils: it syncs the pager position, then updates the play icon,
     * the labels, the seek range, and the favorite and repeat icons, and finally restarts the
     * progress polling loop.
     */
    public void refreshDisplay() {
        if (!refreshSkipped && coverPager != null) {
            syncCoverPager();
        }
        refreshSkipped = false;

        if(playPauseButton != null)
            updatePlayPauseIcon();
        titleView.setText(MusicUtils.getTrackName());
        artistView.setText(MusicUtils.getArtistName());
        if(durationView != null && getActivity() != null)
            durationView.setText(DeviceUtils.formatDuration(getActivity(),  MusicUtils.getDuration() / 1000));
        progressBar.setMax((int) MusicUtils.getDuration());
        // Removing any pending updater first keeps a single polling chain alive; otherwise every
        // refresh would start another loop ticking every 500 ms.
        progressBar.removeCallbacks(progressUpdater);
        progressBar.postDelayed(progressUpdater, 10);

        updateFavoriteIcon();
        updateRepeatIcon();
    }

    /**
     * Polls the playback position and mirrors it on the seek bar and elapsed label; for example,
     * position 65400 shows 65 seconds through formatDuration. It reposts itself every 500 ms only
     * while playing, so after a pause the loop stops until refreshDisplay posts it again.
     */
    public Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            long mPos = MusicUtils.getPosition();
            progressBar.setProgress((int) mPos);
            if(elapsedView != null && getActivity() != null) {
                elapsedView.setText(DeviceUtils.formatDuration(getActivity(), mPos/1000));
            }
            if (MusicUtils.isPlaying()) {
                long delay = 500;
                progressBar.postDelayed(progressUpdater, delay);
            }
        }
    };

    /**
     * Re-reads the repeat mode and reloads the adapter's album ids with the same shuffle flag, so
     * cover pages line up with the index syncCoverPager later asks for.
     */
    private void updatePlayMode() {
        playMode = MusicUtils.getRepeatMode();
        // Update the queue ids
        if (pagerAdapter != null) {
            pagerAdapter.setAlbumIds(MusicUtils.getQueueIds(playMode == 3));
        }
    }

    /**
     * Moves the pager to the current track without animation, and does nothing while the panel is
     * hidden or no song is loaded (id below 0). When playMode is current, position equals the
     * playing index, so onPageSelected(position) skips no track; it only records currentPage and requests that
     * page's cover.
     */
    private void syncCoverPager() {
        // update cover pager
        if (rootView.getVisibility() == View.VISIBLE && MusicUtils.getSongId() >= 0) {
            int position = MusicUtils.getCurrentIndex(playMode == 3);
            if (pagerAdapter != null) {
                coverPager.setCurrentItem(position, false);
                onPageSelected(position);
                lastSongId = MusicUtils.getSongId();
            } else {
                coverPager.setCurrentItem(position, false);
            }
        }
    }

    /**
     * Player callback; resyncs the queue order and pager position without a full display refresh.
     * onShuffleModeChanged does the same.
     */
    @Override
    public void onQueueChanged() {
        updatePlayMode();
        syncCoverPager();
    }

    @Override
    public void onShuffleModeChanged() {
        updatePlayMode();
        syncCoverPager();
    }

    /**
     * A hidden panel catches up in showPanel, which calls refreshDisplay before sliding in.
     */
    @Override
    public void onMetaChanged() {
        // Refresh only while the panel is shown
        if (rootView.getVisibility() == View.VISIBLE) {
            refreshDisplay();
        }
    }

    /**
     * Subclasses call this from onCreateView; onDestroyView() removes the listener again.
     */
    public void registerListeners() {
        MessageDispatcher.addListener((PlayerListener) this);
    }

    /**
     * The blur runs on BlurTask off the UI thread. It is skipped when getActivity() is null because BlurTask
     * passes getActivity() to BlurUtil.blur.
     */
    public void setBlurredArt(Bitmap bitmap) {
        if (getActivity() != null) {
                AsyncRunner.execute(new BlurTask(), new Bitmap[]{bitmap});
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches clicks for the views bound with setOnClickListener(this) in bindViews, by view
     * id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the volume overlay dismisses it. Any running fade-in is cancelled first so two
        // animators are not driving alpha at once.
        if(id == R.id.volumn_layout) {
            if(hideVolumeAnim != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                showVolumeAnim.cancel();
                hideVolumeAnim.start();
            } else {
                volumeLayout.setVisibility(View.INVISIBLE);
            }
            // While the overlay is hidden the panel stops following external volume changes;
            // showVolumeSlider adds the listener back.
            MusicPlayerApp.getInstance().volumeReceiver.removeListener(this);
        } else if(id ==R.id.btn_play_queue) {
            MessageDispatcher.notifyDialog();
        } else if(id == R.id.btn_favorite) {
            // Toggles by whether a FavoriteSong row exists: it inserts one when absent and deletes
            // it when present, then redraws the icon. With no song loaded only the click is
            // tracked.
            long songId = MusicUtils.getSongId();
            if(songId >= 0) {
                FavoriteSong favoriteSong = DoodleSQliteManager.getInstance().queryFavoriteSong(songId);
                if(favoriteSong == null) {
                    DoodleSQliteManager.getInstance().insertFavoriteSong(getContext(), AppState.getSong(MusicUtils.getSongId()));
                } else {
                    DoodleSQliteManager.getInstance().deleteFavoriteSong(getContext(), AppState.getSong(songId), favoriteSong);
                }
                updateFavoriteIcon();
            }
            AnalyticsTracker.trackClick("Playing_Page", "Like");
        } else if(id == R.id.btn_equalizer) {
            FragmentNavigator.startActivityFor(getActivity(), EqualizerActivity.class);
        } else if(id == R.id.btn_repeat) {
            AnalyticsTracker.trackClick("Playing_Page", "OrderMode");
            // The icon is redrawn right after the mode is changed, from the new value returned by
            // getRepeatMode.
            MusicUtils.toggleOrderMode(MusicPlayerApp.appContext);
            updateRepeatIcon();
        } else if(id == R.id.btn_volume) {
            // The overlay is made visible before the fade-in starts so it is drawn during the
            // alpha change. Before Honeycomb the visibility change alone shows it.
            volumeLayout.setVisibility(View.VISIBLE);
            if(showVolumeAnim != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                hideVolumeAnim.cancel();
                showVolumeAnim.start();
            }
            showVolumeSlider();
        }
    }

    /**
     * Scales the audio service's level range onto the slider: a max level of 15 and current level
     * 6 give max 1500 and progress 600. Dragging to 650 calls setVolume(6). It then registers for
     * external volume changes; if the service call fails, the error is printed and the slider is
     * left as it was.
     */
    private void showVolumeSlider() {
        try {
            final IAudioManager audioManager = EqualizerServiceProvider.getService();
            volumeSlider.setMax(audioManager.getMaxVolume() * VOLUME_STEP);
            volumeSlider.setProgress(audioManager.getVolume() * VOLUME_STEP);
            volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    try {
                        audioManager.setVolume(i / VOLUME_STEP);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) { /* ignored */}
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            MusicPlayerApp.getInstance().volumeReceiver.addListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the panel is already visible. setVisibility must come before updatePlayMode
     * and refreshDisplay, because syncCoverPager acts only while the root is VISIBLE. The panel
     * then slides up from one full height below its resting place over 300 ms.
     */
    public void showPanel() {
        if(rootView.getVisibility()!=View.VISIBLE) {
            MessageDispatcher.notifyOverlayOpened();
            rootView.setVisibility(View.VISIBLE);
            updatePlayMode();
            refreshDisplay();
            TranslateAnimation translateIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            translateIn.setDuration(300);
            rootView.startAnimation(translateIn);
        }
    }
    /**
     * countBackPressAd runs on every call, even when the panel is already hidden. GONE is applied
     * only when the slide-down ends, so the animation stays on screen; lastSongId is reset to -1
     * to mark no synced song.
     */
    public void hidePanel() {
        MessageDispatcher.countBackPressAd(getContext());
        if(rootView.getVisibility() == View.VISIBLE) {
            MessageDispatcher.notifyOverlayClosed();
            TranslateAnimation translateOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            translateOut.setDuration(300);
            translateOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    rootView.setVisibility(View.GONE);
                }
            });
            rootView.startAnimation(translateOut);
            lastSongId = -1;
        }
        System.gc();
    }

    /**
     * Reports false before bindViews has stored rootView.
     */
    public boolean isPanelVisible() {
        return rootView == null ? false : rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        
    }

    /**
     * Mirrors external volume changes on the slider; for example, level 9 sets progress 900.
     */
    @Override
    public void onVolumeChanged(int volume) {
        volumeSlider.setProgress(volume * VOLUME_STEP);
    }

    @Override
    public void onReload(){}

    @Override
    public void onPlaylistChanged(){}

    /**
     * Queries the favorites store on each call and colors the icon by the result. With no song
     * loaded (id below 0) it shows the unselected icon.
     */
    private void updateFavoriteIcon() {
        long songId = MusicUtils.getSongId();
        if(favoriteButton == null) return;
        if(songId >= 0) {
            FavoriteSong favoriteSong = DoodleSQliteManager.getInstance().queryFavoriteSong(songId);
            if(favoriteSong != null) {
                favoriteButton.setImageResource(R.drawable.ic_play_favorite_selected);
                int color = ContextCompat.getColor(getContext(), R.color.favoriteColor);
                favoriteButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                favoriteButton.setImageResource(R.drawable.ic_play_favorite_unselected);
                int color = ContextCompat.getColor(getContext(), R.color.textColorPrimary);
                favoriteButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else {
            favoriteButton.setImageResource(R.drawable.ic_play_favorite_unselected);
        }
    }

    /**
     * When the new page differs from the playing index, the direction relative to currentPage
     * picks the skip: a swipe from page 4 to 5 calls MusicUtils.next, and one from 5 to 4 calls
     * previous. When the pages match, nothing is skipped. Either way it records the page and asks
     * for its cover.
     */
    @Override
    public void onPageSelected(int position) {
        if (position != MusicUtils.getCurrentIndex(MusicUtils.getRepeatMode() == 3)) {
            if (position > currentPage) {
                MusicUtils.next();
                AnalyticsTracker.trackClick("Playing_Page", "Next_Gesture");
            } else if (position < currentPage) {
                MusicUtils.previous();
                AnalyticsTracker.trackClick("Playing_Page", "Prev_Gesture");
            }
        }
        currentPage = position;
        // Routes this page's cover to artCallback once the adapter has it, so the backdrop follows
        // the selected page.
        pagerAdapter.setPendingListener(artCallback, position);
    }

    @Override
    public void onPlayStateChanged() {
        if(playPauseButton != null)
            updatePlayPauseIcon();
    }

    /**
     * The menu opens only while a song is loaded. The song is resolved once at open time, so every
     * action applies to the track that was playing when the menu appeared.
     */
    private final View.OnClickListener settingsMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            if (MusicUtils.getSongId() >= 0){
                final Song song = AppState.getSong(MusicUtils.getSongId());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.popup_song_addto_playlist) {
                            AddToPlaylistDialog.newInstance(song).show(getActivity().getSupportFragmentManager(),
                                    "ADD_PLAYLIST");

                        } else if (id == R.id.popup_song_tag) {
                            EditTagDialog.newInstance(song, new EditTagDialog.OnTagsEditedListener() {
                                @Override
                                public void onTagsEdited(String v1, String v2, String v3) {
                                    // After tags are edited, the song's data is reloaded and
                                    // refreshDisplay is posted on the dispatcher handler so the
                                    // labels pick up the new values.
                                    MusicUtils.refreshSong(song.id);
                                    MessageDispatcher.getHandler().post(new  Runnable() {
                                        public void run() {
                                            refreshDisplay();
                                        }
                                    });
                                }
                            }).show(getActivity().getSupportFragmentManager(), "EDIT_TAG");
                        } else if (id == R.id.popup_song_sleep_timer) {
                            SleepTimerDialog.newInstance().show(getActivity().getSupportFragmentManager(), "SLEEP_TIMER");
                        } else if (id == R.id.popup_song_set_ringtone) {
                            DeviceUtils
                                    .setAsRingtone(getActivity(), song.id);
                        } else if (id == R.id.popup_song_equalizer) {
                            FragmentNavigator.startActivityFor(getActivity(), EqualizerActivity.class);
                        } else if (id == R.id.popup_song_share) {
                            DeviceUtils
                                    .shareSong(getActivity(), song.id);
                        } else if (id == R.id.popup_song_delete) {
                            long[] list = {song.id};
                            DeviceUtils.confirmDeleteSongs(
                                    getActivity(), song.title, list,null);
                        }
                        // Returns false for every item, including those handled above.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_nowplaying);
                PopupMenuHelper.createPopupMenu(popupMenu.getMenu(), getContext(), v);
            }
        }
    };

    /**
     * Covers from pages other than currentPage are ignored. lastAlbumId starts at 0 and prevents
     * re-blurring when consecutive tracks share an album. A null cover sets a solid red_accent
     * backdrop instead of a blur.
     */
    private AlbumCoverAdapter.CoverFragment.OnCoverReadyListener artCallback = new AlbumCoverAdapter.CoverFragment.OnCoverReadyListener() {
        long lastAlbumId;

        @Override
        public void onCoverReady(Bitmap cover, int position) {
            if (currentPage == position) {
                long albumId = pagerAdapter.getAlbumId(position);
                if (lastAlbumId == albumId)
                    return;
                lastAlbumId = albumId;
                if (cover != null) {
                    setBlurredArt(cover);
                } else {
                    blurredArtView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.red_accent)));
                }
            }
        }
    };

    /**
     * Raw AsyncTask: doInBackground blurs the first bitmap off the UI thread, and onPostExecute
     * cross-fades the result on it.
     */
    private class BlurTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return blurBitmap((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object drawable) {
            fadeInBlur((Drawable) drawable);
        }

        /**
         * Blur the given bitmap
         */
        protected Drawable blurBitmap(Bitmap... bitmaps) {
            Drawable drawable = null;
            try {
                // Any exception leaves drawable null, which fadeInBlur ignores, so the previous
                // backdrop stays.
                drawable = BlurUtil.blur(bitmaps[0], getActivity(), 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        /**
         * Cross-fades from the current backdrop to the new blur over 400 ms. With no old drawable
         * or before Jelly Bean, the blur is set directly.
         */
        protected void fadeInBlur(Drawable drawable) {
            if (drawable != null) {
                Drawable oldDrawable = blurredArtView.getDrawable();
                if (oldDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // A backdrop left by an earlier fade is itself a TransitionDrawable. Its
                    // second layer, the last blur, becomes the start image, so fades do not nest;
                    // if reading that layer fails, a transparent ColorDrawable is used.
                    if (oldDrawable instanceof TransitionDrawable) {
                        try {
                            oldDrawable = ((TransitionDrawable) oldDrawable).getDrawable(1);
                        } catch (Exception e) {
                            oldDrawable = new ColorDrawable(0);
                        }
                    }
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{oldDrawable, drawable});
                    blurredArtView.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(400);
                } else {
                    blurredArtView.setImageDrawable(drawable);
                }
            }
        }
    }
}
