// Stand-in for the android-youtube-player fork's YouTubePlayerView (not served): a plain renderer
// stand-in with no web player. It takes a video id (load/cue), keeps a play state and a clock, and
// reports ready, state (0 ended, 1 playing, 2 paused, 5 cued), current second and duration to the
// a_2 listener; enter/exit full screen go to the k listeners.
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private static final int ENDED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int CUED = 5;
    /** Every video the stand-in plays is this long. */
    private static final float VIDEO_SECONDS = 180;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<k> fullScreenListeners = new ArrayList<>();
    private a_2 listener;
    private String videoId;
    private float second;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            second++;
            if (second >= VIDEO_SECONDS) {
                second = VIDEO_SECONDS;
                setState(ENDED);
                return;
            }
            if (listener != null) {
                listener.a(second);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    /** initialize(listener, handleNetworkEvents): reports ready once attached to the main loop */
    public void a(a_2 youTubeListener, boolean handleNetworkEvents) {
        listener = youTubeListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** addFullScreenListener */
    public void a(k fullScreenListener) {
        fullScreenListeners.add(fullScreenListener);
    }

    /** enable background playback: nothing to do here */
    public void a(boolean enable) {
    }

    /** loadVideo(id, startSeconds): loads and plays; a null id only stops */
    public void a(String id, float startSeconds) {
        open(id, startSeconds);
        if (id != null) {
            setState(PLAYING);
        }
    }

    /** cueVideo(id, startSeconds): loads without playing */
    public void b(String id, float startSeconds) {
        open(id, startSeconds);
        if (id != null) {
            setState(CUED);
        }
    }

    /** seekTo(seconds) */
    public void a(float seconds) {
        second = seconds;
        if (listener != null) {
            listener.a(second);
        }
    }

    /** play */
    public void g() {
        if (videoId != null) {
            setState(PLAYING);
        }
    }

    /** pause */
    public void h() {
        if (videoId != null) {
            setState(PAUSED);
        }
    }

    /** enterFullScreen */
    public void c() {
        for (k fullScreenListener : new ArrayList<>(fullScreenListeners)) {
            fullScreenListener.c();
        }
    }

    /** exitFullScreen */
    public void d() {
        for (k fullScreenListener : new ArrayList<>(fullScreenListeners)) {
            fullScreenListener.d();
        }
    }

    /** release */
    public void f() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        fullScreenListeners.clear();
    }

    /** clear the current video */
    public void i() {
        handler.removeCallbacks(tick);
        videoId = null;
        second = 0;
    }

    public void setCustomActionLeft(Drawable icon, View.OnClickListener clickListener) {
    }

    public void setCustomActionRight(Drawable icon, View.OnClickListener clickListener) {
    }

    public void setPlayModeClickListener(View.OnClickListener clickListener) {
    }

    public void setBackButtonClickListener(View.OnClickListener clickListener) {
    }

    public void setCloseButtonClickListener(View.OnClickListener clickListener) {
    }

    public void setIsNight(boolean night) {
    }

    private void open(String id, float startSeconds) {
        handler.removeCallbacks(tick);
        videoId = id;
        second = startSeconds;
        if (id != null && listener != null) {
            listener.b(VIDEO_SECONDS);
            listener.a(second);
        }
    }

    private void setState(int newState) {
        handler.removeCallbacks(tick);
        if (newState == PLAYING) {
            handler.postDelayed(tick, 1000);
        }
        if (listener != null) {
            listener.a(newState);
        }
    }
}
