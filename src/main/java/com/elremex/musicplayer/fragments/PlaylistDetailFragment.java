/*
 * Shows a given list of songs under a folder name, with a toolbar back arrow and a shuffle menu
 * item. newInstance stores the songs both in a field and, as a parcelable list, in the arguments,
 * which onCreate and onCreateView read back. onCreate creates a MediaLoader and announces an
 * overlay to MessageDispatcher, and onDestroy reverses both. onCreateView starts SongLoadTask,
 * which builds the SongAdapter in the background and attaches it to the list on the main thread.
 * onAdLoaded posts refreshTask to rebuild the adapter's items, and onMetaChanged redraws them.
 */
package com.elremex.musicplayer.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.SongAdapter;
import com.elremex.musicplayer.listener.PlayerListener;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.AsyncRunner;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.NativeAdManager;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.widgets.DividerItemDecoration;
import com.elremex.musicplayer.widgets.FastScroller;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailFragment extends Fragment
        implements PlayerListener, MediaLoader.MediaListener, NativeAdManager.MediaChangeListener {

    private static final String TAG = "g";

    /**
     * The one key used for the song list by newInstance, onCreate and onCreateView.
     */
    private static final String SONG_LIST_KEY = "song_list";

    /* UI */
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private FastScroller fastScroller;
    Toolbar toolbar;
    public List<Song> songs;

    /* Vars */
    private MediaLoader loader;
    private String folderName;
    /**
     * Created when the fragment is constructed, so refreshTask runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.rebuildItems();
                adapter.notifyDataSetChanged();
            }
        }
    };

    public static PlaylistDetailFragment newInstance(List<Song> songs, String folderName) {

        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        fragment.songs = songs;

        Bundle bundle = new Bundle();
        bundle.putString("folder_name", folderName);
        // putParcelableArrayList needs an ArrayList of Parcelable items, so the songs are copied
        // into one.
        bundle.putParcelableArrayList(SONG_LIST_KEY, new ArrayList<>(songs));
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, folderName stays null and songs keeps whatever newInstance assigned.
        if (getArguments() != null) {
            folderName = getArguments().getString("folder_name");
            songs = getArguments().getParcelableArrayList(SONG_LIST_KEY);
        }

        loader = new MediaLoader(getContext());
        loader.addListener(this);
        // Paired with notifyOverlayClosed in onDestroy, so each open is balanced by one close.
        MessageDispatcher.notifyOverlayOpened();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.removeListener(this);
        loader.release();
        MessageDispatcher.notifyOverlayClosed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_playlist_detail, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Customize and style the action bar
        styleActionBar(actionBar);

        // Show the folder name
        actionBar.setTitle(folderName);

        // Initialize recycler view
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        fastScroller = view.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);

        // onDestroyView drops the songs, so a view built again takes them from the arguments
        songs = getArguments().getParcelableArrayList(SONG_LIST_KEY);
        AsyncRunner.execute(new SongLoadTask(), new String[0]);

        // Paired with removeListener in onDestroyView.
        MessageDispatcher.addListener(this);

        setHasOptionsMenu(true);

        return view;
    }

    private void styleActionBar(ActionBar actionBar) {
        // Show a back arrow in the action bar
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backArrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_arrow_back);
        // Mutating first keeps the color filter on this copy, instead of tinting every user of the
        // same drawable.
        backArrow.mutate();
        // MULTIPLY tints the arrow with the toolbar icon color.
        backArrow.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.toolbarIconColor),
                PorterDuff.Mode.MULTIPLY
        );
        actionBar.setHomeAsUpIndicator(backArrow);
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getThemeKey());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MessageDispatcher.removeListener(this);
        MessageDispatcher.notifyArtwork();

        songs = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears existing items so only the shuffle menu shows while this fragment is visible.
        menu.clear();
        inflater.inflate(R.menu.shuffle_menu, menu);
        com.afollestad.appthemeengine.a_2.a(
                getActivity(),
                ThemeUtils.getThemeKey(),
                menu
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's home arrow acts like the system back button.
            getActivity().onBackPressed();
            return true;
        } else if (id == R.id.menu_shuffle) {
            // An empty or already cleared list makes shuffle do nothing, but the item still counts
            // as handled.
            if (songs != null && songs.size() > 0) {
                long[] list = DeviceUtils.getSongIds(songs);
                MusicUtils.playAll(getContext(), list, -1, -1L, DeviceUtils.SortType.NA, true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SongLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSongs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSongsLoaded((String) result);
        }

        @Override
        protected void onPreExecute() {

        }

        protected String loadSongs(String... params) {
            // Built on the background thread from whatever songs holds at that moment.
            adapter = new SongAdapter((AppCompatActivity) getActivity(), songs, true, -1L, loader);

            return "Executed";
        }

        protected void onSongsLoaded(String result) {
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the width is read after layout; for example, width 720 minus 16 px
                // padding on each side passes 688.
                adapter.setLastPosition(
                        recyclerView.getWidth()
                                - recyclerView.getPaddingLeft()
                                - recyclerView.getPaddingRight());
                recyclerView.setAdapter(adapter);
            }
        });
        // The divider is inset by 16 dp converted to pixels.
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL,
                        DeviceUtils.dpToPx(getContext(), 16.0F), LinearLayoutManager.VERTICAL));
        com.afollestad.appthemeengine.a_2.a(recyclerView, ThemeUtils.getThemeKey());
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onShuffleModeChanged() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onAdLoaded() {
        // Posted to the fragment's handler, so the adapter rebuild runs on that thread's looper.
        handler.post(refreshTask);
    }

    @Override
    public void onMetaChanged() {
        // A track change only redraws rows; the song list itself is not reloaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
