/*
 * Fallback panel for versions before Ice Cream Sandwich. It shows play state by swapping two
 * static white icons built when the view is created, instead of morphing a drawable.
 */
package com.elremex.musicplayer.fragments2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;

public class IconPlayFragment extends QuickControlsFragment {

    Drawable playIcon;
    Drawable pauseIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_nowplaying, container, false);
        toolbarView = fragment.findViewById(R.id.nowplayingtoolbar);
        detailView = fragment.findViewById(R.id.detailView);
        registerListeners();
        bindViews(fragment);

        playIcon = net.steamcrafted.materialiconlib.c_2.a(getContext(), net.steamcrafted.materialiconlib.b_2.b_3.PLAY, 24, Color.WHITE, 1);
        pauseIcon = net.steamcrafted.materialiconlib.c_2.a(getContext(), net.steamcrafted.materialiconlib.b_2.b_3.PAUSE, 24, Color.WHITE, 1);

        return fragment;
    }

    /**
     * Chooses the pause icon while playing and the play icon otherwise. Like the other variant, it
     * attaches the click listener on every refresh.
     */
    @Override
    protected void updatePlayPauseIcon() {
        if(playPauseButton != null) {
            if (MusicUtils.isPlaying()) {
                playPauseButton.setImageDrawable(pauseIcon);
            } else {
                playPauseButton.setImageDrawable(playIcon);
            }
        }
        if(playPauseButton != null) {
            playPauseButton.setOnClickListener(iconClickListener);
        }
    }

    /**
     * There is no animation here, but the toggle is still delayed 200 ms and refreshSkipped is
     * set, so the next refreshDisplay skips the pager sync just as in PlayPauseFragment.
     */
    private final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IconPlayFragment.this.refreshSkipped = true;
            IconPlayFragment.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicUtils.togglePlayPause();
                }
            }, 200);
        }
    };
}
