/*
 * Shows the songs of one playlist, selected by the id and name in the fragment's arguments.
 * Building the view maps the ids -1 to -4 to dedicated loaders; any other id falls back to
 * PlaylistLoader. Each loader runs an AsyncTask through AsyncRunner. Its background step fills the
 * shared songs and adapter fields, and its completion step calls showSongs(). Changes reported by
 * MediaLoader are posted to the handler, which rebuilds the adapter. For the tasks that register
 * it, a data observer keeps the toolbar count in step.
 */
package com.elremex.musicplayer.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.elremex.musicplayer.dataloaders.AllSongsLoader;
import com.elremex.musicplayer.dataloaders.FavoritesLoader;
import com.elremex.musicplayer.dataloaders.PlaylistLoader;
import com.elremex.musicplayer.dataloaders.PlaylistSources;
import com.elremex.musicplayer.dataloaders.TagEditor;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.listener.PlayerListener;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.util.AsyncRunner;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.NativeAdManager;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.widgets.DividerItemDecoration;
import com.elremex.musicplayer.widgets.FastScroller;

import java.util.HashMap;
import java.util.List;

public class PlaylistDetailFragment2 extends Fragment implements PlayerListener, MediaLoader.MediaListener, NativeAdManager.MediaChangeListener {

    private static final String TAG = "k";
    /**
     * Read from the "playlist_id" argument. It stays 0 when no arguments were set, which selects
     * the default playlist loader.
     */
    long playlistId;
    private FastScroller fastScroller;
    private SongAdapter adapter;
    private String playlistName;
    private MediaLoader playlistManager;
    Toolbar toolbar;
    View noSongsLayout;
    private RecyclerView recyclerView;
    /**
     * Keyed by Long, so loadSongs() relies on autoboxing the long playlistId to find an entry.
     */
    HashMap<Long, Runnable> specialLoaders = new HashMap<>();
    List<Song> songs;

    /**
     * Mapped to id -1. It runs LoadAllSongsTask, which loads every song through AllSongsLoader.
     */
    Runnable allSongsLoader = new Runnable() {
        @Override
        public void run() {
            AsyncRunner.execute(new LoadAllSongsTask());
        }
    };

    /**
     * Mapped to id -2; loads the RecentSongs source.
     */
    Runnable recentSongsLoader = new Runnable() {
        @Override
        public void run() {
            AsyncRunner.execute(new LoadRecentSongsTask());
        }
    };

    /**
     * Mapped to id -3; loads the TopTracks source.
     */
    Runnable topTracksLoader = new Runnable() {
        @Override
        public void run() {
            AsyncRunner.execute(new LoadTopTracksTask());
        }
    };

    /**
     * Mapped to id -4. It runs LoadFavoritesTask, which reads FavoritesLoader.
     */
    Runnable favoritesLoader = new Runnable() {
        @Override
        public void run() {
            AsyncRunner.execute(new LoadFavoritesTask());
        }
    };

    /**
     * Used for every id that has no entry in specialLoaders; loads that playlist's songs by id.
     */
    Runnable defaultLoader = new Runnable() {
        @Override
        public void run() {
            AsyncRunner.execute(new LoadPlaylistSongsTask());
        }
    };

    Handler handler = new Handler();

    /**
     * Only ever set to true, in updateEmptyState(). onPrepareOptionsMenu(Menu) reads it to disable the shuffle item.
     */
    private boolean isEmpty = false;

    public static PlaylistDetailFragment2 newInstance(long id, String playlistName) {
        PlaylistDetailFragment2 frag = new PlaylistDetailFragment2();
        Bundle args = new Bundle();
        // These argument keys must match the ones read back in onCreate(Bundle).
        args.putLong("playlist_id", id);
        args.putString("playlist_name", playlistName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            playlistId = bundle.getLong("playlist_id");
            playlistName = bundle.getString("playlist_name");
        }
        // Created before the view exists. Each load task hands it to the new SongAdapter, and onDestroy()
        // removes this listener and recycles its ads.
        playlistManager = new MediaLoader(getContext());
        playlistManager.addListener(this);

        // Paired with the notifyOverlayClosed() call in onDestroy().
        MessageDispatcher.notifyOverlayOpened();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playlistManager.removeListener(this);
        playlistManager.recycleAds();

        MessageDispatcher.notifyOverlayClosed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_playlist_detail, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setupActionBar(((AppCompatActivity) getActivity()).getSupportActionBar());

        noSongsLayout = rootView.findViewById(R.id.no_songs_layout);
        // Negative ids select the built-in playlists with their own loaders
        specialLoaders.put(-1L, allSongsLoader);
        specialLoaders.put(-2L, recentSongsLoader);
        specialLoaders.put(-3L, topTracksLoader);
        specialLoaders.put(-4L, favoritesLoader);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);

        // Must run after the specialLoaders entries above are added. Otherwise a negative id would
        // fall through to the default loader.
        loadSongs();

        // Removed again in onDestroyView().
        MessageDispatcher.addListener(this);

        setHasOptionsMenu(true);
        return rootView;
    }

    private void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_search_arrow_back);
        // mutate() gives this Drawable its own state, so the colour filter set next does not tint
        // other users of the same resource.
        upArrow.mutate();
        upArrow.setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.toolbarIconColor), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(upArrow);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getBrandTag());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MessageDispatcher.removeListener(this);
        MessageDispatcher.notifyArtwork();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu before inflating the shuffle menu, so only its
        // items remain.
        menu.clear();
        inflater.inflate(R.menu.shuffle_menu, menu);
        com.afollestad.appthemeengine.a_2.a(getActivity(), ThemeUtils.getBrandTag(), menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_shuffle);
        if (item != null && isEmpty) {
            item.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else if (id == R.id.menu_shuffle) {
            // Does nothing when songs is not loaded yet or is empty, but the item is still
            // consumed.
            if (songs != null && songs.size() > 0) {
                long[] ids = DeviceUtils.getSongIds(songs);
                MusicUtils.playAll(getContext(), ids, -1, playlistId, DeviceUtils.SortType.Playlist, true);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadSongs() {
        // For example, id -2 finds recentSongsLoader and runs LoadRecentSongsTask. Id 7 finds no
        // entry, so defaultLoader loads playlist 7.
        Runnable loader = specialLoaders.get(playlistId);
        if (loader != null) {
            loader.run();
        } else {
            defaultLoader.run();
        }
    }

    private void updateTitle(int size) {
        // For example, the name "Workout" with 12 songs gives "Workout (12)".
        toolbar.setTitle(playlistName + " (" + size + ")");
    }

    private void showSongs() {
        if (getActivity() == null) return;
        // Posted to the view's queue so the width is read later, once measured. The value passed
        // is the inner width: 1080 px wide with 16 px padding on each side gives 1048.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setLastPosition(recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
                recyclerView.setAdapter(adapter);
            }
        });

        // The DividerItemDecoration is built with 16 dp converted to pixels.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1, DeviceUtils.dpToPx(getContext(), 16), 1));

        updateTitle(songs.size());

        // Theming runs 1000 ms later and is skipped when getActivity() returns null.
        if (getActivity() != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.afollestad.appthemeengine.a_2.a(recyclerView, ThemeUtils.getBrandTag());
                }
            }, 1000);
        }

        updateEmptyState();

        // An empty list hides the fast scroller and shows the no-songs layout; any songs reverse
        // that.
        if (songs.size() <= 0) {
            fastScroller.setVisibility(View.GONE);
            noSongsLayout.setVisibility(View.VISIBLE);
        } else {
            fastScroller.setVisibility(View.VISIBLE);
            noSongsLayout.setVisibility(View.GONE);
        }
    }

    private void updateEmptyState() {
        // The flag is never cleared. Once a load returns no songs, the shuffle item stays disabled
        // for the life of this fragment.
        if (songs.isEmpty()) {
            isEmpty = true;
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Loads a regular playlist by id. The background step assigns songs and adapter, and
     * onPostExecute calls showSongs() on the main thread, so both fields are set before
     * showSongs() reads them.
     */
    private class LoadPlaylistSongsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            songs = PlaylistLoader.getSongs(getContext(), playlistId);
            adapter = new SongAdapter((AppCompatActivity) getContext(), songs, true, playlistId, playlistManager);
            // Registering the observer means later adapter changes rewrite the toolbar count from
            // getSongCount().
            adapter.registerAdapterDataObserver(dataObserver);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            showSongs();
        }
    }

    /**
     * Loads the songs from FavoritesLoader for id -4, and registers the data observer like the
     * playlist task does.
     */
    private class LoadFavoritesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            songs = FavoritesLoader.getSongs();
            adapter = new SongAdapter((AppCompatActivity) getActivity(), songs, true, playlistId, playlistManager);
            adapter.registerAdapterDataObserver(dataObserver);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            showSongs();
        }
    }

    /**
     * Converts the RecentSongs source to songs with TagEditor. No data observer is registered, so
     * the title keeps the count set by showSongs().
     */
    private class LoadRecentSongsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            songs = TagEditor.getSongs(PlaylistSources.of(getContext(), PlaylistSources.PlaylistSource.RecentSongs));
            adapter = new SongAdapter((AppCompatActivity) getContext(), songs, true, playlistId, playlistManager);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            showSongs();
        }
    }

    /**
     * Same as the recent-songs task but uses the TopTracks source, for id -3.
     */
    private class LoadTopTracksTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            songs = TagEditor.getSongs(PlaylistSources.of(getContext(), PlaylistSources.PlaylistSource.TopTracks));
            adapter = new SongAdapter((AppCompatActivity) getContext(), songs, true, playlistId, playlistManager);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            showSongs();
        }
    }

    /**
     * Loads every song through AllSongsLoader for id -1. It registers no data observer.
     */
    private class LoadAllSongsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            songs = AllSongsLoader.getSongs(getContext());
            adapter = new SongAdapter((AppCompatActivity) getContext(), songs, true, playlistId, playlistManager);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            showSongs();
        }
    }

    @Override
    public void onAdLoaded() {
        // Posted so the rebuild runs on the handler's thread rather than on whichever thread
        // delivered the callback.
        handler.post(refreshAdapter);
    }

    @Override
    public void onMetaChanged() {
        // The adapter stays null until a load task has finished its background step.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onQueueChanged() {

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

    private Runnable refreshAdapter = new Runnable() {
        @Override
        public void run() {
            // Skipped when no adapter exists yet. Otherwise the items are rebuilt before the
            // change notice is sent.
            if (adapter != null) {
                adapter.rebuildItems();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each time its onChanged() runs, the title is recomputed from the adapter's getSongCount() rather
     * than from songs.size().
     */
    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateTitle(adapter.getSongCount());
        }
    };
}
