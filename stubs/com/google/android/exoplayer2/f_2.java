// Stand-in for ExoPlayer's ExoPlayer/SimpleExoPlayer (not served; obfuscated name f_2 as the code
// writes it): plays the prepared playlist of audio URLs one after another through
// android.media.MediaPlayer and reports state, track changes and errors to the s.a_2 listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.i.p;
import com.google.android.exoplayer2.source.c_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class f_2 {

    // Player.STATE_* values
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<s.a_2> listeners = new ArrayList<>();
    private List<Uri> uris = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int repeatMode;
    private int windowIndex;
    private int state = STATE_IDLE;

    f_2(Context context) {
        this.context = context;
    }

    /** setPlayWhenReady */
    public void a(boolean play) {
        playWhenReady = play;
        if (prepared) {
            if (play) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    /** getPlayWhenReady */
    public boolean b() {
        return playWhenReady;
    }

    /** setRepeatMode (2 = all) */
    public void a(int mode) {
        // Only mode 2 (all) changes behaviour in this stub: mode 1 (one) acts like off, and no
        // onRepeatModeChanged callback is sent, unlike ExoPlayer.
        repeatMode = mode;
    }

    /** seekToDefaultPosition(windowIndex) */
    public void b(int index) {
        boolean changed = index != windowIndex;
        windowIndex = index;
        if (mediaPlayer != null) {
            open();
            if (changed) {
                for (s.a_2 listener : new ArrayList<>(listeners)) {
                    listener.a();
                }
            }
        }
    }

    /** prepare */
    public void a(c_2 source) {
        uris = source.uris();
        open();
    }

    /** addListener */
    public void a(s.a_2 listener) {
        listeners.add(listener);
    }

    /** getCurrentWindowIndex */
    public int f() {
        return windowIndex;
    }

    /** getDuration in ms */
    public long g() {
        // Gives 0 while nothing is prepared, where ExoPlayer gives C.TIME_UNSET for an unknown
        // duration.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /** getCurrentPosition in ms */
    public long h() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** stop */
    public void d() {
        closeMediaPlayer();
        state = STATE_IDLE;
        notifyState();
    }

    /** release */
    public void e() {
        closeMediaPlayer();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void open() {
        closeMediaPlayer();
        // Each track is played by a new android.media.MediaPlayer reading the URL itself, so the
        // cache and data-source objects built for the media sources have no effect here, unlike
        // ExoPlayer.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                state = STATE_READY;
                if (playWhenReady) {
                    mp.start();
                }
                notifyState();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (windowIndex + 1 >= uris.size() && repeatMode != 2) {
                    state = STATE_ENDED;
                    notifyState();
                    return;
                }
                windowIndex = (windowIndex + 1) % uris.size();
                open();
                for (s.a_2 listener : new ArrayList<>(listeners)) {
                    listener.a();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    reportError(new p.c_2("Unable to connect to " + uris.get(windowIndex)));
                } else {
                    reportError(new IOException("MediaPlayer error " + what + ", " + extra));
                }
                return true;
            }
        });
        state = STATE_BUFFERING;
        try {
            mediaPlayer.setDataSource(context, uris.get(windowIndex));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            final Throwable cause = e instanceof IOException ? new p.c_2(e.getMessage()) : e;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(cause);
                }
            });
        }
        notifyState();
    }

    private void closeMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void notifyState() {
        for (s.a_2 listener : new ArrayList<>(listeners)) {
            listener.a(playWhenReady, state);
        }
    }

    private void reportError(Throwable cause) {
        closeMediaPlayer();
        state = STATE_IDLE;
        e_2 error = new e_2(cause);
        for (s.a_2 listener : new ArrayList<>(listeners)) {
            listener.a(error);
        }
    }
}
