/*
 * Play/pause panel used on Ice Cream Sandwich and later. It inflates the now-playing layout,
 * registers with the dispatcher, binds the shared views, and shows play state with a morphing
 * PlayPauseDrawable.
 */
package com.elremex.musicplayer.fragments2;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.widgets.PlayPauseDrawable;

public class PlayPauseFragment extends QuickControlsFragment {

    PlayPauseDrawable playPauseIcon = new PlayPauseDrawable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_nowplaying, container, false);
        toolbarView = fragment.findViewById(R.id.nowplayingtoolbar);
        detailView = fragment.findViewById(R.id.detailView);
        registerListeners();
        bindViews(fragment);
        return fragment;
    }

    /**
     * Tints the shared drawable and snaps it, without animating, to pause while playing and to
     * play otherwise. The click listener is attached again on every refresh.
     */
    @Override
    protected void updatePlayPauseIcon() {
        if(playPauseButton != null) {
            playPauseIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPlayButton), PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(playPauseIcon);
            if (MusicUtils.isPlaying()) {
                playPauseIcon.morphToPause(false);
            } else {
                playPauseIcon.morphToPlay(false);
            }
        }
        if(playPauseButton != null) {
            playPauseButton.setOnClickListener(playClickListener);
        }
    }

    /**
     * A tap morphs the icon toward the state the toggle leads to, and flags the next
     * refreshDisplay to skip the pager sync. It toggles playback 200 ms later through the handler,
     * after the morph has started.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayPauseFragment.this.refreshSkipped = true;
            if (MusicUtils.isPlaying()) {
                playPauseIcon.morphToPlay(true);
            } else {
                playPauseIcon.morphToPause(true);
            }
                PlayPauseFragment.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.togglePlayPause();
                    }
                }, 200);
        }
    };
}
