package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.QueueAdapter;
import com.elremex.musicplayer.dataloaders.TagEditor;
import com.elremex.musicplayer.listener.PlayerListener;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.models.Song;

import java.util.List;

/**
 * The play queue over the now-playing panel: the queue's songs in play order, the current one
 * marked. A tap jumps to the song, the delete button removes it, dragging a row moves it. The
 * host registers it with MessageDispatcher.setDialog; the panel's queue button opens it through
 * MessageDispatcher.notifyDialog, Back closes it.
 */
public class PlayQueueFragment extends Fragment implements PlayerListener {
    private View rootView;
    private RecyclerView recyclerView;
    private QueueAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_play_queue, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
        MessageDispatcher.addListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageDispatcher.removeListener(this);
    }

    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Shows the queue, read again from the music service.
     */
    public void refreshQueue() {
        rootView.setVisibility(View.VISIBLE);
        loadQueue();
        recyclerView.scrollToPosition(Math.max(0, MusicUtils.getCurrentIndex(false)));
    }

    private void loadQueue() {
        List<Song> songs = TagEditor.getSongs(TagEditor.queryIds(getContext(), MusicUtils.getQueueIds(false)));
        if (adapter == null) {
            adapter = new QueueAdapter(getActivity(), this, songs);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(songs);
        }
    }

    void moveItem(int from, int to) {
        Song song = adapter.getItem(from);
        adapter.removeItem(from);
        adapter.insertItem(to, song);
        adapter.notifyItemMoved(from, to);
        MusicUtils.moveQueueItem(from, to);
    }

    /**
     * A song was removed from the queue by the adapter; an empty queue closes the list.
     */
    public void onSongRemoved() {
        if (adapter.getItemCount() == 0) {
            hide();
        }
    }

    @Override
    public void onMetaChanged() {
        if (isShowing()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueueChanged() {
        if (isShowing()) {
            loadQueue();
        }
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onShuffleModeChanged() {
    }
}
