/*
 * Runs a floating overlay window that holds a video player, playback controls and the playing
 * list, and switches it between an expanded full-screen layout, a small 16:9 minimized window and
 * a landscape fullscreen mode. The constructor inflates and wires every view, adds the window to
 * WindowManager, expands it once and then hides it until show() is called. All video changes go
 * through loadVideo, which updates the title, background and list highlight and then loads the
 * video, defers it until the player reports ready, or skips it while the no-network overlay is up.
 * PlaylistManager owns the order and current index, and one shared WindowManager.LayoutParams is
 * changed and reapplied on every layout switch.
 */
package cos.mos.youtubeplayer.utils;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;
import com.squareup.picasso.Picasso;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.cache.VideoItem;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Implements the adapter's listener so taps on list rows arrive in onPlay, onShare and onDelete.
 */
public class FloatWindowController implements NowPlayingAdapter.NowPlayingListener {
    // Float window size dp
    private static final int FLOAT_WINDOW_WIDTH = 176;
    /**
     * Added under the 16:9 player area to give the minimized window height in getExpandedHeight.
     */
    private static final int FLOAT_WINDOW_TITLE_HEIGHT = 22;

    // Models that need an extra bottom margin
    private static final Set<String> bottomMarginModels = new HashSet<>();
    static {
        bottomMarginModels.add("SM-G9550");
    }
    public static final int STATUS_BAR_HEIGHT_DP = 24;

    /**
     * Supplies the context for resources and dp conversion, and receives visibility, video-loaded
     * and close calls.
     */
    private FloatPlayerService service;
    private WindowManager windowManager;

    /**
     * Root view added straight to WindowManager; every size, position or flag change reaches the
     * screen only through updateViewLayout on this view.
     */
    private FloatWindowLayout rootLayout;

    /* UI elements */
    private YouTubePlayerView player;
    private ImageView backgroundImage;
    private BlockTouchFrameLayout playerContainer;
    private ViewGroup titleContainer;
    private ViewGroup seekBarContainer;
    private ViewGroup controlContainer;
    private ImageView dividingLine;

    private TextView titleView;
    private ImageView closeButton;

    /* No internet UI */
    private ImageView noWifiView;

    /* Normal controls */
    private AppCompatImageView playOrPauseButton;
    private AppCompatImageView prevButton;
    private AppCompatImageView nextButton;

    /* Extra controls */
    private AppCompatImageView playOrderButton;
    private AppCompatImageView fullscreenButton;
    private TextView timePlayedView;
    private TextView timeTotalView;
    private SeekBar seekBar;

    /* Expanded header UI */
    private FrameLayout titleBar;
    private AppCompatImageView expandedBackButton;
    private AppCompatImageView expandedCloseButton;
    private View headerContainer;

    /* Logo */
    private ImageView youtubeLogo;

    private VectorDrawableCompat pauseDrawable;
    private VectorDrawableCompat playDrawable;


    /* Recycler view containing the playlist */
    private RecyclerView playlistView;
    private SpacingItemDecoration playlistDecoration;

    /**
     * Built once in createLayoutParams, then mutated in place by expand, minimize and the
     * fullscreen callbacks, each of which reapplies it.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    private DragTouchListener dragListener;

    // Currently playing playlist
    private PlaylistManager playlistManager;
    private List<VideoItem> playlist;
    private int playlistIndex;
    /**
     * Holds the video asked for before the player reported ready; the ready callback loads it and
     * clears it, and a later request overwrites an earlier one.
     */
    private String pendingVideoId = null;

    private KeyguardManager keyguardManager;

    /**
     * Guards expand and minimize so each runs its layout change only when the state actually
     * flips.
     */
    private boolean isMinimized;
    private boolean isFullscreen;
    /**
     * Chooses between player.b and player.a when loadVideo starts a video.
     */
    private boolean isBackgrounded;

    private boolean unusedFlag = false;
    private int unusedCounter = 0;
    private int unusedIndex = 0;

    /**
     * While true the no-wifi image is shown and loadVideo returns before loading anything.
     */
    private boolean isNoNetwork = false;
    private boolean isPlayerReady;
    /**
     * Starts true; the state callback sets it false on state 1 and true on state 2, and the play
     * button and togglePlayPause branch on it.
     */
    private boolean isPlaying = true;
    /**
     * Set in onBackgrounded when isPlaying is false, so onForegrounded knows to reverse the call
     * made there.
     */
    private boolean pausedWhilePlaying = false;

    /**
     * Shown together by expand and hidden together by minimize.
     */
    private List<View> collapsibleViews = new ArrayList<>();
    private List<AppCompatImageView> extraButtons = new ArrayList<>();
    private List<AppCompatImageView> playbackButtons = new ArrayList<>();

    /* Logo */
    private static int smallLogoBottomMargin = 17;
    /**
     * Minimized logo sizes in dp, applied by applySmallLogo.
     */
    private static int smallLogoRightMargin = 17;
    private static int smallLogoWidth = 34;
    private static int smallLogoHeight = 24;

    /**
     * Expanded logo sizes in dp, applied by applyLogoLayout.
     */
    private static int logoBottomMargin = 17;
    private static int logoRightMargin = 17;
    private static int logoWidth = 107;
    private static int logoHeight = 24;

    /**
     * Fullscreen logo sizes in dp, applied by applyExpandedLogoLayout.
     */
    private static int expandedLogoBottomMargin = 15;
    private static int expandedLogoRightMargin = 15;
    private static int expandedLogoWidth = 152;
    private static int expandedLogoHeight = 34;

    /**
     * True while the user drags the seek bar; progress updates from the player are dropped
     * meanwhile so the thumb does not jump under the finger.
     */
    private boolean isSeekBarTouched = false;

    // Progress sought while paused; player progress is ignored until it reaches this value
    private int pendingSeekProgress = -1;

    /**
     * Carries only the fullscreen auto-hide runnable, so removeCallbacksAndMessages(null) cancels
     * exactly that timer.
     */
    private Handler uiHandler = new Handler();

    /**
     * windowManager and playlistManager are set before initViews because it adds the window and
     * wires listeners that use them; checkInitialNetwork runs last because showNoWifi touches
     * views and the player. A BadTokenException from initViews leaves this constructor.
     */
    public FloatWindowController(FloatPlayerService service) {
        this.service = service;
        windowManager = (WindowManager) this.service.getSystemService(Context.WINDOW_SERVICE);
        playlistManager = new PlaylistManager();
        initViews();
        checkInitialNetwork();
    }

    /**
     * Used when minimizing; every size goes through AppUtil.dpToPx, and setting the params back
     * makes the view lay itself out again.
     */
    void applySmallLogo() {
        youtubeLogo.setImageResource(R.drawable.youtube_monochrome_tv);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) youtubeLogo.getLayoutParams();
        params.width = AppUtil.dpToPx(smallLogoWidth, service);
        params.height = AppUtil.dpToPx(smallLogoHeight, service);
        params.bottomMargin = AppUtil.dpToPx(smallLogoBottomMargin, service);
        params.rightMargin = AppUtil.dpToPx(smallLogoRightMargin, service);
        youtubeLogo.setLayoutParams(params);
    }

    /**
     * Used on expand and on leaving fullscreen, with the full logo image.
     */
    void applyLogoLayout() {
        youtubeLogo.setImageResource(R.drawable.youtube_logo);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) youtubeLogo.getLayoutParams();
        params.width = AppUtil.dpToPx(logoWidth, service);
        params.height = AppUtil.dpToPx(logoHeight, service);
        params.bottomMargin = AppUtil.dpToPx(logoBottomMargin, service);
        params.rightMargin = AppUtil.dpToPx(logoRightMargin, service);
        youtubeLogo.setLayoutParams(params);
    }

    /**
     * Used on entering fullscreen; on a listed model the bottom margin becomes 15 dp plus 24 dp,
     * that is 39 dp, converted to pixels.
     */
    void applyExpandedLogoLayout() {
        youtubeLogo.setImageResource(R.drawable.youtube_logo);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) youtubeLogo.getLayoutParams();
        params.width = AppUtil.dpToPx(expandedLogoWidth, service);
        params.height = AppUtil.dpToPx(expandedLogoHeight, service);
        params.bottomMargin = AppUtil.dpToPx(expandedLogoBottomMargin, service);

        if (bottomMarginModels.contains(Build.MODEL)) {
            params.bottomMargin += AppUtil.dpToPx(STATUS_BAR_HEIGHT_DP, service);
        }

        params.rightMargin = AppUtil.dpToPx(expandedLogoRightMargin, service);
        youtubeLogo.setLayoutParams(params);
    }

    /**
     * Either path refreshes the whole adapter so the list shows the change.
     */
    void addVideo(VideoItem videoItem) {
        if (playlist == null) {
            // Open window with this video
            service.showWithVideo(videoItem);
            playlistView.getAdapter().notifyDataSetChanged();
        } else {
            // Add to current playlist
            playlistManager.addVideo(videoItem);
            playlistView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Inflating through a ContextThemeWrapper gives the views the float-player theme from a
     * service context; the parent is null because the root goes straight into WindowManager.
     */
    private void initViews() {
        rootLayout = (FloatWindowLayout) LayoutInflater.from(
                new ContextThemeWrapper(service, R.style.AppTheme_FloatPlayer))
                .inflate(R.layout.view_now_playing_expanded, null);

        backgroundImage = (ImageView) rootLayout.findViewById(R.id.now_playing_background);
        youtubeLogo = (ImageView) rootLayout.findViewById(R.id.now_playing_youtube_logo);
        titleBar = (FrameLayout) rootLayout.findViewById(R.id.now_playing_title_bar);
        closeButton = (ImageView) rootLayout.findViewById(R.id.now_playing_close);
        playlistView = (RecyclerView) rootLayout.findViewById(R.id.view_now_playing_recycler_view);
        player = (YouTubePlayerView) rootLayout.findViewById(R.id.view_now_playing_youtube_player);
        noWifiView = (ImageView) rootLayout.findViewById(R.id.now_playing_no_wifi_notification);
        playerContainer = (BlockTouchFrameLayout)
                rootLayout.findViewById(R.id.now_playing_player_container);
        titleContainer = (ViewGroup) rootLayout.findViewById(R.id.now_playing_title_container);
        seekBarContainer = (ViewGroup) rootLayout.findViewById(R.id.now_playing_seekbar_container);
        controlContainer = (ViewGroup) rootLayout.findViewById(R.id.now_playing_control_container);
        dividingLine = (ImageView) rootLayout.findViewById(R.id.now_playing_dividing_line);

        playOrPauseButton = (AppCompatImageView) rootLayout.findViewById(R.id.now_playing_play_or_pause);
        prevButton = (AppCompatImageView) rootLayout.findViewById(R.id.now_playing_prev);
        nextButton = (AppCompatImageView) rootLayout.findViewById(R.id.now_playing_next);
        playOrderButton = (AppCompatImageView) rootLayout.findViewById(R.id.now_playing_play_order);
        fullscreenButton = (AppCompatImageView) rootLayout.findViewById(R.id.now_playing_fullscreen);
        timePlayedView = (TextView) rootLayout.findViewById(R.id.now_playing_time_played);
        timeTotalView = (TextView) rootLayout.findViewById(R.id.now_playing_time_total);
        seekBar = (SeekBar) rootLayout.findViewById(R.id.now_playing_seekbar);

        expandedBackButton = (AppCompatImageView) rootLayout.findViewById(R.id.now_playing_expanded_back);
        expandedCloseButton = (AppCompatImageView) rootLayout.findViewById(R.id.now_playing_expanded_close);
        titleView = (TextView) rootLayout.findViewById(R.id.now_playing_title);
        headerContainer = rootLayout.findViewById(R.id.youtube_header_container);
        youtubeLogoView = (AppCompatImageView) rootLayout.findViewById(R.id.youtube_logo);

        // Containers that expand shows and minimize hides; the player container is absent, so it
        // stays visible in both layouts.
        collapsibleViews.add(headerContainer);
        collapsibleViews.add(titleContainer);
        collapsibleViews.add(seekBarContainer);
        collapsibleViews.add(controlContainer);
        collapsibleViews.add(dividingLine);

        playbackButtons.add(playOrPauseButton);
        playbackButtons.add(prevButton);
        playbackButtons.add(nextButton);

        extraButtons.add(playOrderButton);
        extraButtons.add(fullscreenButton);
        extraButtons.add(expandedBackButton);
        extraButtons.add(expandedCloseButton);

        // Listeners that touch windowLayoutParams only use it inside callbacks, so
        // createLayoutParams just has to run before addView below.
        setClickListeners();
        setupPlayerListener();
        setupRootCallback();
        setupPlayerCallbacks();
        createLayoutParams();
        setupTouchListener();
        setupPlaylist();
        setCloseListener();

        player.a(true);

        // Expanding needs isMinimized true or expand returns at once; it sets a full-screen layout
        // and the view is then hidden until show(). On BadTokenException player.f() is called and
        // the exception is rethrown to the caller.
        try {
            windowManager.addView(rootLayout, windowLayoutParams);

            // Prepare player - measure width
            isMinimized = true;
            expand();

            // Set invisible
            hide();
        } catch (WindowManager.BadTokenException e) {
            player.f();
            throw e;
        }
    }

    /**
     * Wires the window's own buttons; prev, next, play order, back and close share their handlers
     * with the matching player buttons set in setupPlayerCallbacks.
     */
    private void setClickListeners() {
        // Youtube header container bar
        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/"));
                // NEW_TASK is needed to start an activity from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                service.startActivity(intent);
                // Minimizes one second later so the window shrinks after the opened page has
                // started.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        minimize();
                    }
                }, 1000);
            }
        });

        // Play or pause button
        playOrPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branch as togglePlayPause: player.g() when isPlaying is true, player.h()
                // otherwise.
                if (isPlaying) {
                    player.g();
                } else {
                    player.h();
                }
            }
        });

        // Previous button
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });

        // Next button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        // Play order button
        playOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayOrderClicked((ImageView) v);
            }
        });

        // Fullscreen button listener
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logGroupItem("Youtube_Player", "Fullscreen");
                // Branches on isFullscreen, which the listener's c() and d() set.
                if (isFullscreen) {
                    player.d();
                } else {
                    player.c();
                }
            }
        });
        expandedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });
        expandedCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.close();
            }
        });

        // Seekbar change listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs for every progress change, from dragging or from setProgress, so the played
                // time label always matches the thumb.
                timePlayedView.setText(com.pierfrancescosoffritti.youtubeplayer.g.a(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekBarTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When not playing, the chosen progress is kept so later player updates still
                // carrying the old position are ignored until one matches it.
                if (!isPlaying) {
                    pendingSeekProgress = seekBar.getProgress();
                }
                player.a(seekBar.getProgress());
                // Cleared after passing the progress on, so player updates are accepted again.
                isSeekBarTouched = false;
            }
        });
    }

    private void setCloseListener() {
        // Close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.close();
            }
        });
    }

    /**
     * The adapter reports row actions back to this controller; the item decoration gets 86 dp of
     * padding.
     */
    private void setupPlaylist() {
        playlistView.setAdapter(new NowPlayingAdapter(this));
        int secondDivPadding = AppUtil.dpToPx(86, service);
        playlistDecoration = new SpacingItemDecoration(service, secondDivPadding, 0);
        playlistView.addItemDecoration(playlistDecoration);
    }

    /**
     * c() switches to landscape fullscreen: orientation and optional dim flag, controls and list
     * hidden, player stretched, and a tap handler that toggles controls. d() undoes each step and
     * restores the normal logo.
     */
    private void setupPlayerListener() {
        player.a(new com.pierfrancescosoffritti.youtubeplayer.k() {
            @Override
            public void c() {
                // Force landscape orientation and dim behind
                windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                if (!com.pierfrancescosoffritti.youtubeplayer.g.a()) {
                    windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                }

                // Extra bottom margin on listed models
                if (bottomMarginModels.contains(Build.MODEL)) {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            controlContainer.getLayoutParams();
                    params.bottomMargin = AppUtil.dpToPx(STATUS_BAR_HEIGHT_DP, service);
                }

                // Applied before the visibility changes so the orientation and dim flag take
                // effect on the window first.
                windowManager.updateViewLayout(rootLayout, windowLayoutParams);

                // Hide everything unrelated
                titleContainer.setVisibility(View.GONE);
                seekBarContainer.setVisibility(View.GONE);
                controlContainer.setVisibility(View.GONE);
                dividingLine.setVisibility(View.GONE);
                playlistView.setVisibility(View.GONE);
                headerContainer.setVisibility(View.GONE);

                // Expand player vertically
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        playerContainer.getLayoutParams());
                // Height 0 with weight 1 lets the player container take all space left in the
                // vertical LinearLayout.
                layoutParams.height = 0;
                layoutParams.weight = 1;
                playerContainer.setLayoutParams(layoutParams);
                playerContainer.setClickable(true);

                // Set new icon
                fullscreenButton.setImageResource(R.drawable.ic_youtube_small_screen);

                // Set click listener
                playerContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancels a pending auto-hide first, so an older three-second timer cannot
                        // hide controls that this tap just showed.
                        uiHandler.removeCallbacksAndMessages(null);

                        if (titleContainer.getVisibility() == View.VISIBLE) {
                            titleContainer.setVisibility(View.GONE);
                            seekBarContainer.setVisibility(View.GONE);
                            controlContainer.setVisibility(View.GONE);
                        } else {
                            titleContainer.setVisibility(View.VISIBLE);
                            seekBarContainer.setVisibility(View.VISIBLE);
                            controlContainer.setVisibility(View.VISIBLE);

                            rootLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rootLayout.invalidate();
                                }
                            }, 1000);

                            // Shown controls hide again after 3000 ms unless another tap cancels
                            // this first.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    titleContainer.setVisibility(View.GONE);
                                    seekBarContainer.setVisibility(View.GONE);
                                    controlContainer.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    }
                });

                // Set after the layout switch; the fullscreen button, root callback and minimize
                // read it through player.d() and the isFullscreen checks.
                isFullscreen = true;

                applyExpandedLogoLayout();
            }

            @Override
            public void d() {
                // Restore unspecified orientation and remove dim
                windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                if (!com.pierfrancescosoffritti.youtubeplayer.g.a()) {
                    windowLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                }

                // Drops any pending auto-hide and the tap handler so taps in the normal layout no
                // longer toggle the controls.
                uiHandler.removeCallbacksAndMessages(null);
                playerContainer.setOnClickListener(null);
                playerContainer.setClickable(false);

                // Extra bottom margin on listed models
                if (bottomMarginModels.contains(Build.MODEL)) {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            controlContainer.getLayoutParams();
                    // Reset only on the listed models, matching where c() added the margin.
                    params.bottomMargin = 0;
                }

                // Set new icon
                fullscreenButton.setImageResource(R.drawable.ic_youtube_full_screen);

                windowManager.updateViewLayout(rootLayout, windowLayoutParams);

                // Show everything again
                titleContainer.setVisibility(View.VISIBLE);
                seekBarContainer.setVisibility(View.VISIBLE);
                controlContainer.setVisibility(View.VISIBLE);
                dividingLine.setVisibility(View.VISIBLE);
                playlistView.setVisibility(View.VISIBLE);
                headerContainer.setVisibility(View.VISIBLE);

                // Restore player height
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        playerContainer.getLayoutParams());
                // WRAP_CONTENT with weight 0 returns the player container to its natural height.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.weight = 0;
                playerContainer.setLayoutParams(layoutParams);

                isFullscreen = false;

                applyLogoLayout();
            }
        });
    }

    /**
     * The callback backs out one level: fullscreen goes back to the normal layout, otherwise the
     * window is minimized.
     */
    private void setupRootCallback() {
        // Background click listener
        rootLayout.setCallback(new Runnable() {
            @Override
            public void run() {
                if (isFullscreen) {
                    // Exit full screen
                    player.d();
                } else {
                    // Collapse window
                    minimize();
                }
            }
        });
    }

    /**
     * Only type, format and flags are set here; size, position and gravity come later from expand
     * or minimize.
     */
    private void createLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;

        // FLAG_NOT_TOUCH_MODAL: Send outside touch event to window behind
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }

        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowLayoutParams = params;
    }

    /**
     * Should only be called by initViews
     */
    private void setupPlayerCallbacks() {
        // The player listener defers the first load until ready, mirrors progress and duration
        // into the seek bar, and reacts to state codes.
        final com.pierfrancescosoffritti.youtubeplayer.a_2 playerListener =
                new com.pierfrancescosoffritti.youtubeplayer.a_2() {
            @Override
            public void a() {
                super.a();

                // A video asked for before ready is loaded and saved to recents here;
                // isPlayerReady is set only afterwards.
                if (pendingVideoId != null) {
                    player.a(pendingVideoId, 0);
                    saveToRecentPlaylist(pendingVideoId);
                    pendingVideoId = null;
                }

                isPlayerReady = true;
            }

            @Override
            public void a(float v) {
                // Drops progress while the user drags, so the seek bar follows the finger.
                if (isSeekBarTouched) {
                    Log.d("FloatPlayer", "Seekbar touched");
                    return;
                }

                // Progress sent from player may still be the one from before the seek
                if (pendingSeekProgress > 0
                        && !AppUtil.formatTime(v).equals(AppUtil.formatTime(pendingSeekProgress))) {
                    return;
                } else {
                    pendingSeekProgress = -1;
                }

                seekBar.setProgress((int) v);
            }

            @Override
            public void b(float v) {
                super.b(v);
                // The duration is truncated to int, so 212.7 gives a maximum of 212.
                seekBar.setMax((int) v);
                timeTotalView.setText(AppUtil.formatTime(v));
            }

            @Override
            public void a(int state) {
                // Change play or pause icon
                updatePlayPauseIcon(state);

                switch (state) {
                    // State 0 loads the current or first list entry again and refreshes the list.
                    case 0:
                        loadVideo(playlistManager.getCurrentOrFirst());
                        playlistView.getAdapter().notifyDataSetChanged();
                        break;
                    case 1:
                        // Controls disabled by loadVideo are enabled again only on state 1.
                        enableControls();
                        service.onVisibilityChanged(true);
                        isPlaying = false;
                        break;
                    case 2:
                        service.onVisibilityChanged(false);
                        isPlaying = true;
                        break;
                    // Other state codes change only the icon.
                    default:
                        break;
                }

                super.a(state);
            }
        };

        // Registers the listener; the player's left and right custom actions map to previous and
        // next.
        player.a(playerListener, false);

        final VectorDrawableCompat prevDrawable = VectorDrawableCompat.create(
                service.getResources(), R.drawable.ic_play_front, null);
        final VectorDrawableCompat nextDrawable = VectorDrawableCompat.create(
                service.getResources(), R.drawable.ic_play_after, null);

        player.setCustomActionLeft(prevDrawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });

        player.setCustomActionRight(nextDrawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        player.setPlayModeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayOrderClicked((ImageView) v);
            }
        });
        player.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });
        player.setCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.close();
            }
        });

        // Night mode follows the service setting once, at setup.
        final boolean userSetNightMode = service.isDayNightMode();
        player.setIsNight(userSetNightMode);
    }

    /**
     * Both drawables are created lazily once and reused; state 1 shows the pause drawable and
     * every other state shows play.
     */
    private void updatePlayPauseIcon(int state) {
        // Change play or pause icon
        if (pauseDrawable == null) {
            pauseDrawable = VectorDrawableCompat.create(
                    service.getResources(), R.drawable.ic_youtube_pause, null);
        }
        if (playDrawable == null) {
            playDrawable = VectorDrawableCompat.create(
                    service.getResources(), R.drawable.ic_youtube_play, null);
        }

        if (state == 1) {
            playOrPauseButton.setImageDrawable(pauseDrawable);
        } else {
            playOrPauseButton.setImageDrawable(playDrawable);
        }
    }

    /**
     * cycleOrder moves PlaylistManager to its next order and returns it, so the icon always shows
     * the stored order.
     */
    private void onPlayOrderClicked(ImageView v) {
        AnalyticsTracker.logGroupItem("Youtube_Player", "OrderMode");
        updatePlayOrderIcon(playlistManager.cycleOrder());
    }

    private void updatePlayOrderIcon(PlaylistManager.PlayOrder order) {
        switch (order) {
            case LOOP_LIST:
                playOrderButton.setImageResource(R.drawable.ic_play_repeat);
                break;
            case LOOP_ONE:
                playOrderButton.setImageResource(R.drawable.ic_play_repeat_one);
                break;
            case SHUFFLE:
                playOrderButton.setImageResource(R.drawable.ic_all_shuffle);
                break;
            case NORMAL:
                playOrderButton.setImageResource(R.drawable.ic_play_list);
                break;
        }
    }

    /**
     * Minimizes first, then only when the app is not already in the foreground sends a
     * PendingIntent for TopLevelActivity; CLEAR_TOP with SINGLE_TOP reuses an existing instance. A
     * cancelled intent is only printed.
     */
    private void openMainActivity() {
        // Simulate launch activity notification
        minimize();

        if (!service.isAppInForeground()) {
            Intent launchIntent = new Intent(service, TopLevelActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent notificationIntent = PendingIntent
                    .getActivity(service, 0, launchIntent, 0);
            try {
                notificationIntent.send();
            } catch (PendingIntent.CanceledException ce) {
                ce.printStackTrace();
            }
        }
    }

    /**
     * Reads the old index before setIndex changes it so both rows are redrawn; moving from row 2
     * to row 5 refreshes rows 2 and 5 only. setIndex returns the id that gets loaded.
     */
    @Override
    public void onPlay(int position) {
        final int oldIndex = playlistManager.getIndex();
        loadVideo(playlistManager.setIndex(position));
        playlistView.getAdapter().notifyItemChanged(oldIndex);
        playlistView.getAdapter().notifyItemChanged(playlistManager.getIndex());
    }

    /**
     * Bounds-checked against the local playlist, not PlaylistManager; the shared text puts the
     * title and video id into the share_video_text format string.
     */
    @Override
    public void onShare(int position) {
        if (playlist != null && playlist.size() > position) {
            AnalyticsTracker.logGroupItem("Youtube_Player", "Share");
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            String shareBody = String.format(
                    service.getResources().getString(R.string.share_video_text),
                    playlist.get(position).title, playlist.get(position).videoId);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setType("text/plain");
            Intent chooserIntent = Intent.createChooser(sharingIntent,
                    service.getResources().getString(R.string.share_with));
            // A chooser started from a service context also needs NEW_TASK.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(chooserIntent);
            // As with the header link, the window minimizes one second after the chooser is
            // started.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    minimize();
                }
            }, 1000);
        }
    }

    /**
     * A new video is loaded only when remove returns true; the list is redrawn either way.
     */
    @Override
    public void onDelete(int position) {
        AnalyticsTracker.logGroupItem("Youtube_Player", "Delete");
        if (playlistManager.remove(position)) {
            loadVideo(playlistManager.next());
        }
        playlistView.getAdapter().notifyDataSetChanged();
    }

    /**
     * next() and previous() return the id to play, and the whole list is refreshed so the
     * highlight moves.
     */
    void playNext() {
        loadVideo(playlistManager.next());
        playlistView.getAdapter().notifyDataSetChanged();
    }

    void playPrevious() {
        loadVideo(playlistManager.previous());
        playlistView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Same branch as the play button, for callers outside this class.
     */
    void togglePlayPause() {
        if (isPlaying) {
            player.g();
        } else {
            player.h();
        }
    }

    /**
     * The drag listener gets the window manager and root view and calls back to expand.
     */
    private void setupTouchListener() {
        dragListener = new DragTouchListener(windowManager, rootLayout, new Runnable() {
            @Override
            public void run() {
                // Extend window
                expand();
            }
        });

        rootLayout.setOnTouchListener(dragListener);
    }

    /**
     * Returns at once when already expanded. The window fills the screen from the top-left corner,
     * and the flags are rebuilt without FLAG_NOT_FOCUSABLE, which minimize adds.
     */
    void expand() {
        if (!isMinimized) {
            return;
        }

        isMinimized = false;
        playlistView.setVisibility(View.VISIBLE);
        playerContainer.setConsumeTouchEvent(true);
        noWifiView.setImageResource(R.drawable.no_wifi_large);

        for (View v : collapsibleViews) {
            v.setVisibility(View.VISIBLE);
        }

        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        windowManager.updateViewLayout(rootLayout, windowLayoutParams);
        titleBar.setVisibility(View.GONE);

        applyLogoLayout();
    }

    /**
     * Rounds the dp width up to a multiple of 16, then keeps at least 200 px width and about 200
     * px 16:9 height, and caps it at the screen width rounded down to 16. If dpToPx gives 264:
     * (264+15)/16*16 = 272; 272/16*9 = 153 < 200, so width becomes 200/9*16 = 352.
     */
    int getExpandedWidth() {
        int preferredWidth = AppUtil.dpToPx(FLOAT_WINDOW_WIDTH, service);
        preferredWidth = (preferredWidth + 15) / 16 * 16;
        int minimumWidth = 200;
        preferredWidth = Math.max(preferredWidth, minimumWidth);

        int minHeight = 200;
        // 16:9
        if (preferredWidth / 16 * 9 < minHeight) {
            preferredWidth = minHeight / 9 * 16;
        }

        // Get max screen width and height
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Caps the width to the display, rounded down to a multiple of 16; a 1080 px display gives
        // 1072.
        preferredWidth = preferredWidth > displayMetrics.widthPixels ?
                displayMetrics.widthPixels / 16 * 16 : preferredWidth;
        return preferredWidth;
    }

    /**
     * A 352 px width gives 352/16*9 = 198 px for the player, plus the title height; 22 dp is 44 px
     * at density 2, so 242.
     */
    int getExpandedHeight() {
        // 16 : 9
        int playerHeight = getExpandedWidth() / 16 * 9;
        return playerHeight + AppUtil.dpToPx(FLOAT_WINDOW_TITLE_HEIGHT, service);
    }

    /**
     * Leaves fullscreen first through player.d(), then shrinks the window to the 16:9 size at the
     * top-left corner and adds FLAG_NOT_FOCUSABLE.
     */
    void minimize() {
        // If already minimized, return
        if (isMinimized) {
            return;
        }

        // Exit fullscreen
        player.d();

        // Set before the window update, so the controller counts as minimized even if the update
        // below fails.
        isMinimized = true;
        playlistView.setVisibility(View.GONE);
        playerContainer.setConsumeTouchEvent(true);

        for (View v : collapsibleViews) {
            v.setVisibility(View.GONE);
        }
        noWifiView.setImageResource(R.drawable.no_wifi);

        windowLayoutParams.width = getExpandedWidth();
        windowLayoutParams.height = getExpandedHeight();
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // updateViewLayout throws IllegalArgumentException when the view is not attached; the
        // title bar and small logo are then skipped.
        try {
            windowManager.updateViewLayout(rootLayout, windowLayoutParams);
            titleBar.setVisibility(View.VISIBLE);
            applySmallLogo();
        } catch (IllegalArgumentException e) {
            // Window is not attached
        }
    }

    /**
     * Initialize window with parameters to start playing
     */
    void setPlaylist(List<VideoItem> playlist, int index, boolean isPlayAll) {
        // Filter null inside playlist
        final Iterator<VideoItem> playlistIterator = playlist.iterator();
        while (playlistIterator.hasNext()) {
            if (playlistIterator.next() == null) {
                playlistIterator.remove();
            }
        }

        this.playlist = playlist;
        this.playlistIndex = index;

        if (isPlayAll) {
            // Turn on playlist shuffle & shuffle icon
            playlistManager.setOrder(PlaylistManager.PlayOrder.SHUFFLE);
            updatePlayOrderIcon(PlaylistManager.PlayOrder.SHUFFLE);
        }

        playlistManager.setPlaylist(playlist);
        playlistManager.setIndex(index);
        // Loads through playlist.get(index) directly, then gives the adapter the same filtered
        // list.
        loadVideo(this.playlist.get(index).videoId);
        ((NowPlayingAdapter) playlistView.getAdapter()).setItems(this.playlist);
    }

    /**
     * Show the floating window
     */
    void show() {
        // Only visibility changes; the window stays attached and keeps its layout params, so hide
        // and show keep the current size.
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the floating window
     */
    void hide() {
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Reports only the root view's visibility, not whether the window is attached.
     */
    boolean isShowing() {
        return rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * A null id shows the no-video title and matches no list entry; otherwise the first entry with
     * that id sets the blurred background, the title and the service callback.
     */
    void loadVideo(String videoId) {
        if (videoId == null) {
            titleView.setText(R.string.player_no_video_title);
        }

        // Update background and title
        if (playlist != null) {
            for (VideoItem video : playlist) {
                if (video.videoId.equals(videoId)) {
                    // Video changed
                    onVideoChanged(video);

                    // Load thumbnail
                    Picasso.with(service)
                            .load(video.thumbnailUrl)
                            .transform(new CropVerticallyTransform())
                            .transform(new BlurTransformation(service, 8))
                            .placeholder(R.drawable.now_playing_background_placeholder)
                            .into(backgroundImage);

                    // Change title
                    titleView.setText(video.title);
                    break;
                }
            }
        }

        // When video is loaded, mark rate played
        AppUtil.markRatePlayed(service);

        ((NowPlayingAdapter) playlistView.getAdapter()).setCurrentVideoId(videoId);

        // Controls stay disabled until the state callback reports state 1.
        disableControls();

        // With no network nothing is loaded; hideNoWifi later calls this again with the current
        // video.
        if (isNoNetwork) {
            return;
        }

        // Before ready only the latest id is kept, and the ready callback loads it.
        if (!isPlayerReady) {
            pendingVideoId = videoId;
            return;
        }

        if (videoId == null) {
            showEmptyPlayer();
            return;
        }

        saveToRecentPlaylist(videoId);

        // Clears any seek left from the previous video so its progress updates are not held back.
        pendingSeekProgress = -1;

        if (isBackgrounded) {
            player.b(videoId, 0);
        } else {
            player.a(videoId, 0);
        }
    }

    /**
     * Only the seek bar and the three playback buttons change; the extra buttons stay enabled.
     */
    private void disableControls() {
        seekBar.setEnabled(false);
        playOrPauseButton.setEnabled(false);
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);
    }

    private void enableControls() {
        nextButton.setEnabled(true);
        prevButton.setEnabled(true);
        playOrPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
    }

    private void onVideoChanged(VideoItem video) {
        service.onVideoLoaded(video);
    }

    /**
     * Inserts the id with record type 1 on the io scheduler; errors are logged through doOnError.
     */
    private void saveToRecentPlaylist(final String videoId) {
        // Save videos to watched playlist (record type 1)
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                AppDatabase.getInstance().getVideoCacheDao().insertItem(1L, videoId);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("FloatPlayer", "Error occurred while save video into recent played playlist",
                                throwable);
                    }
                })
                .subscribe();
    }

    /**
     * Removes the window at once and then calls player.f(); nothing here re-adds the window, so
     * the controller is not reused afterwards.
     */
    void destroy() {
        windowManager.removeViewImmediate(rootLayout);
        player.f();
    }

    /**
     * Calls player.i() and then player.a with a null id and 0.
     */
    void showEmptyPlayer() {
        player.i();
        player.a(null, 0);
    }

    // Views to toggle while network changes
    public void showNoWifi() {
        if (isNoNetwork) return;
        noWifiView.setVisibility(View.VISIBLE);
        isNoNetwork = true;
        showEmptyPlayer();
    }

    /**
     * Reloads playlistManager.getCurrent(); a null result takes loadVideo's no-video path.
     */
    public void hideNoWifi() {
        if (!isNoNetwork) return;
        noWifiView.setVisibility(View.GONE);
        isNoNetwork = false;
        loadVideo(playlistManager.getCurrent());
    }

    /**
     * Turning wifi-only on away from wifi shows the overlay; turning it off clears any overlay
     * whatever the connection; turning it on while on wifi changes nothing.
     */
    void onStreamViaWifiOnlyChanged(boolean streamViaWifiOnly) {
        if (streamViaWifiOnly && !service.isOnWifi()) {
            showNoWifi();
        }

        if (!streamViaWifiOnly && isNoNetwork) {
            hideNoWifi();
        }
    }

    /**
     * Acts only in wifi-only mode, where the overlay then follows isOnWifi; with the setting off
     * an existing overlay is left as it is.
     */
    void updateNoWifiState() {
        if (!service.isStreamViaWifiOnly()) {
            return;
        }

        if (service.isOnWifi()) {
            hideNoWifi();
        } else {
            showNoWifi();
        }
    }

    /**
     * Runs from the constructor and can only show the overlay: in wifi-only mode and off wifi.
     */
    private void checkInitialNetwork() {
        if (!service.isStreamViaWifiOnly()) {
            return;
        }

        if (service.isOnWifi()) {
            return;
        }

        showNoWifi();
    }

    /* When screen locks and unlocks */
    public void onBackgrounded() {
        isBackgrounded = true;

        // Check initial status
        if (!isPlaying) {
            pausedWhilePlaying = true;
            player.h();
        }
    }

    /**
     * Clears the background flag so loads use player.a again, and reverses the onBackgrounded call
     * at most once.
     */
    public void onForegrounded() {
        isBackgrounded = false;

        if (pausedWhilePlaying) {
            pausedWhilePlaying = false;
            player.g();
        }
    }

    private AppCompatImageView youtubeLogoView;

    /**
     * KeyguardManager is fetched on first use; when the keyguard still restricts input, this call
     * does nothing.
     */
    public void onScreenOn() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            Logger.log("FloatPlayer", "not in lock when screenon");
            onForegrounded();
        }
    }
}
