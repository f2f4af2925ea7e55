/*
 * Lists the playback queue. It highlights the row at the player's current index and shows a
 * visualizer there while music plays. The adapter works on the list it was given, and its mutators
 * edit that list in place. insertItem and removeItem leave notification to the caller, while
 * clearItems and replaceItems redraw everything. Tapping a row moves the player to that queue
 * position. The delete button removes the track from the player queue and from this list, redraws,
 * and tells the fragment.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.PlayQueueFragment;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.widgets.MusicVisualizer;

import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueHolder> {

    private static final String TAG = "k";

    private PlayQueueFragment fragment;
    private List<Song> songs;
    private Activity activity;
    private String nowPlayingKey;

    public QueueAdapter(Activity activity, PlayQueueFragment fragment, List<Song> songs) {
        this.fragment = fragment;
        this.songs = songs;
        this.activity = activity;
        nowPlayingKey = ThemeUtils.getCurrentTheme();
    }

    public QueueHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playing_queue, parent, false);
        return new QueueHolder(v);
    }

    @Override
    public void onBindViewHolder(QueueHolder view, int i) {
        QueueHolder holder = view;
        bindHolder(holder, i);
    }

    public void bindHolder(QueueHolder holder, int i) {
        Song song = songs.get(i);
        // Stored for the row's click handler, which moves the player to this index.
        holder.position = i;


        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);
        // The row at the player's current index gets the now-playing colours whether or not music
        // is playing.
        if (MusicUtils.getCurrentIndex(false) == i) {
            holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.colorQueueNowPlayingTitle));
            holder.artistView.setTextColor(ContextCompat.getColor(activity, R.color.colorQueueNowPlayingArtist));
            // The visualizer appears only while playing, so a paused current row keeps its colours
            // with no visualizer.
            if (MusicUtils.isPlaying()) {
                holder.visualizer.setColor(ContextCompat.getColor(activity, R.color.colorQueueNowPlayingTitle));
                holder.visualizer.setVisibility(View.VISIBLE);
            } else {
                holder.visualizer.setVisibility(View.GONE);
            }
        } else {
            // Other rows reset their colours and hide the visualizer, because a recycled holder
            // may last have shown the current track.
            holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.colorQueueNormalTitle));
            holder.artistView.setTextColor(ContextCompat.getColor(activity, R.color.colorQueueNormalArtist));
            holder.visualizer.setVisibility(View.GONE);
        }
        setupRemove(holder, i);
    }

    @Override
    public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private void setupRemove(final QueueHolder holder, final int i) {
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the track from the player queue first, by id and index, and then from
                // the local list. It uses the index captured when the row was bound.
                MusicUtils.removeTrack(songs.get(i).id, i);

                songs.remove(i);
                notifyDataSetChanged();
                fragment.onSongRemoved();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return songs != null ? songs.size() : 0;
    }

    public Song getItem(int i) {
        return songs.get(i);
    }

    public void insertItem(int i, Song song) {
        songs.add(i, song);
    }

    public void clearItems() {
        songs.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int fromPosition) {
        songs.remove(fromPosition);
    }

    /**
     * Uses the caller's list as is, so later edits through this adapter change that list.
     */
    public void replaceItems(List<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public class QueueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected MaterialIconView deleteButton;
        protected MaterialIconView reorderHandle;
        private MusicVisualizer visualizer;
        protected int position;

        public QueueHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.song_title);
            artistView = (TextView) v.findViewById(R.id.song_artist);
            deleteButton = (MaterialIconView) v.findViewById(R.id.btn_del);
            reorderHandle = (MaterialIconView) v.findViewById(R.id.reorder);
            visualizer = (MusicVisualizer) v.findViewById(R.id.visualizer);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = this.position;
            // The range check skips taps whose stored position no longer fits the current list,
            // for example after items were removed.
            if (pos >= 0 && pos < songs.size()) {
                MusicUtils.setQueuePosition(this.position, false);
            }
        }
    }
}
