/*
 * Shows a bottom card with the current track's album art, title, artist, play or pause icon and a
 * progress bar, all read from MusicUtils. newInstance registers the new fragment with
 * MessageDispatcher through setQueueFragment. onViewCreated fills the card and adds the fragment
 * as a player listener, and onDestroyView removes it again. onMetaChanged redraws the whole card,
 * while onPlayStateChanged swaps only the icon. Progress is driven by progressUpdater, which
 * reposts itself every 50 ms while playback runs.
 */
package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.listener.PlayerListener;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.messaging.PlayStateListener;
import com.elremex.musicplayer.util.DeviceUtils;

public class NowPlayingCardFragment extends Fragment
        implements PlayerListener, PlayStateListener {
    private static final String TAG = "e";

    private static NowPlayingCardFragment instance = null;

    private ImageView albumArtView;
    private ProgressBar progressBar;
    private ImageView playPauseButton;
    private ImageView playQueueButton;
    private TextView titleView;
    private TextView artistView;
    Handler handler;

    /**
     * Set by a play or pause tap so the next refreshNowPlaying skips reloading the album art;
     * refreshNowPlaying always clears it.
     */
    protected boolean playRequested = false;

    public static NowPlayingCardFragment newInstance() {
        NowPlayingCardFragment frag = new NowPlayingCardFragment();
        MessageDispatcher.setQueueFragment(frag);
        return frag;
    }

    public static NowPlayingCardFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.bottom_nowplaying_card, container, false);

        // Created here, so it posts to the thread that builds the view.
        handler = new Handler();

        rootView.findViewById(R.id.topContainer).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card opens only when there is a current song id or playback is
                        // running; otherwise a toast asks the user to choose audio.
                        if (MusicUtils.getSongId() >= 0 || MusicUtils.isPlaying()) {
                            MessageDispatcher.getHandler().sendEmptyMessage(1);
                        } else {
                            Toast.makeText(getContext(), R.string.choose_audio_first, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

        albumArtView = rootView.findViewById(R.id.album_art_nowplayingcard);
        progressBar = rootView.findViewById(R.id.song_progress_normal);
        playPauseButton = rootView.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(playPauseListener);
        playQueueButton = rootView.findViewById(R.id.play_queue);
        playQueueButton.setOnClickListener(playQueueListener);
        titleView = rootView.findViewById(R.id.title);
        artistView = rootView.findViewById(R.id.artist);

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        refreshNowPlaying();

        // The cast fixes which listener type this fragment is registered as, because it implements
        // both PlayerListener and PlayStateListener.
        MessageDispatcher.addListener((PlayerListener) this);
    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MessageDispatcher.removeListener(this);
    }

    private final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Set at once, before the delayed toggle, so a refresh caused by the toggle keeps the
            // current artwork.
            playRequested = true;
            // The toggle runs 200 ms after the tap, and only if a song id exists.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (MusicUtils.getSongId() >= 0) {
                        MusicUtils.togglePlayPause();
                    } else {
                        Toast.makeText(
                                getContext(),
                                R.string.choose_audio_first,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }, 200);
        }
    };

    private final View.OnClickListener playQueueListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (MusicUtils.getSongId() >= 0) {
                // The queue is shown only when a song id exists; otherwise the same toast as the
                // card appears.
                MessageDispatcher.notifyDialog();
            } else {
                Toast.makeText(getContext(),
                        R.string.choose_audio_first,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void refreshNowPlaying() {
        // Skipped after a play or pause tap, and before onCreateView has found the view.
        if (!playRequested && albumArtView != null) {
            long albumId = MusicUtils.getCurrentAlbumId();
            // Album art is fetched from its URI only for a non-negative album id when DeviceUtils
            // allows it. The placeholder shows while loading and the default art shows on failure.
            if (albumId >= 0 && DeviceUtils.shouldLoadAlbumArt()) {
                ImageLoader.getInstance()
                        .displayImage(DeviceUtils.getAlbumArtUri(MusicUtils.getCurrentAlbumId()).toString(), albumArtView,
                                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                        .showImageOnLoading(DeviceUtils.getAlbumArtPlaceholderRes())
                                        .resetViewBeforeLoading(true)
                                        .showImageOnFail(DeviceUtils.getDefaultAlbumArt(getContext(), 24))
                                        .build());
            } else {
                albumArtView.setImageDrawable(DeviceUtils.getDefaultAlbumArt(getContext(), 24));
            }
        }
        // Cleared on every call, so only the first refresh after a tap skips the artwork.
        playRequested = false;

        if (playPauseButton != null) {
            updatePlayPauseIcon();
        }

        titleView.setText(MusicUtils.getTrackName());
        artistView.setText(MusicUtils.getArtistName());

        // The maximum is the duration cast to int, so progress must use the same units as
        // MusicUtils.getPosition.
        progressBar.setMax((int) MusicUtils.getDuration());
        // Removing the pending updater first keeps only one update chain running, however often
        // this method is called.
        progressBar.removeCallbacks(progressUpdater);
        progressBar.postDelayed(progressUpdater, 10);
    }

    public void updatePlayPauseIcon() {
        if (playPauseButton != null && getActivity() != null) {
            if (MusicUtils.isPlaying())
                playPauseButton.setImageResource(R.drawable.ic_all_pause_circle_outline);
            else
                playPauseButton.setImageResource(R.drawable.ic_all_play_circle_outline);
        }
    }

    /**
     * Updates the progress bar while a track is playing
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long position = MusicUtils.getPosition();

            progressBar.setProgress((int) position);
            if (MusicUtils.isPlaying()) {
                // Reposts every 50 ms while playing. Once playback stops the chain ends and starts
                // again only on the next refreshNowPlaying.
                progressBar.postDelayed(progressUpdater, 50);
            } else {
                progressBar.removeCallbacks(this);
            }
        }
    };

    @Override
    public void onReload() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {
        refreshNowPlaying();
    }

    @Override
    public void onShuffleModeChanged() {

    }

    @Override
    public void onPlayStateChanged() {
        // Only the icon changes here; title, art and progress wait for onMetaChanged.
        if (playPauseButton != null) {
            updatePlayPauseIcon();
        }
    }
}
