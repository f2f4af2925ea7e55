/*
 * Lists the saved playlists from PlaylistDao in a RecyclerView, through a PlaylistAdapter that
 * shares a MediaLoader created with the value 1. The list is read when the view is built. It is
 * read again through onDataReset() when, on resume, the global AppState.playlistsChanged flag is
 * set; otherwise resuming only redraws the adapter. MediaLoader changes reach the adapter through
 * a weakly held runnable posted to handler, which adds an ads item and redraws.
 */
package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.PlaylistAdapter;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.dataloaders.PlaylistDao;
import com.elremex.musicplayer.models.Playlist;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.NativeAdManager;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.widgets.DividerItemDecoration;
import com.elremex.musicplayer.widgets.FastScroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistDoodleFragment extends BaseFragment implements MediaLoader.MediaListener, NativeAdManager.MediaChangeListener {

    private static final String TAG = "l";
    /**
     * Holds Playlist objects and is replaced on every reload. itemCount is kept equal to its size.
     */
    private List<Playlist> songs = new ArrayList<>();
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private FastScroller fastScroller;
    private PlaylistAdapter adapter;
    private MediaLoader playlistManager;

    private Runnable refreshRunnable = new WeakRefreshRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playlistManager = new MediaLoader(getContext(), 1);
        playlistManager.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        if (!DeviceUtils.hasStoragePermission()) {
            // Without storage permission no view is built, so recyclerView and adapter stay null.
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_playlist_doodle, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        songs = PlaylistDao.getPlaylists(getActivity(), true);
        itemCount = songs.size();

        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);

        setupRecyclerView();

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playlistManager.removeListener(this);
        playlistManager.recycleAds();
    }

    private void setupRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        setupLayoutManager();

        adapter = new PlaylistAdapter(getActivity(), this, songs, playlistManager);

        // Posted so the adapter receives the inner width before being attached. For example, 720
        // px minus 16 px padding on each side gives 688.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectedPosition(recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
                recyclerView.setAdapter(adapter);
            }
        });

        if (getActivity() != null) {
            setupItemDecoration();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.afollestad.appthemeengine.a_2.a(recyclerView, ThemeUtils.getBrandTag());
                }
            }, 1000);
        }
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupItemDecoration() {
        // 72 dp converted to pixels through DeviceUtils and passed to the decoration.
        int padding = DeviceUtils.dpToPx(getContext(), 72);

        HashMap<Integer, Integer> paddingMap = new HashMap<>(1);
        // 16 dp in pixels for the current density, for example 48 px at density 3.0. The same
        // value is mapped to positions 0 to 3.
        int bannerListPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        paddingMap.put(0, bannerListPadding);
        paddingMap.put(1, bannerListPadding);
        paddingMap.put(2, bannerListPadding);
        paddingMap.put(3, bannerListPadding);

        itemDecoration = new DividerItemDecoration(getActivity(), 1, padding, 1, paddingMap);
        recyclerView.addItemDecoration(itemDecoration);
    }

    int itemCount;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getBrandTag());
    }

    public void reloadSongs() {
        songs = PlaylistDao.getPlaylists(getActivity(), true);
        itemCount = songs.size();
        if (adapter != null) {
            adapter.setPlaylists(songs);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onDataReset() clears the flag before reloading. A later resume with no new change
        // therefore only redraws.
        if (AppState.playlistsChanged) {
            onDataReset();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDataReset() {
        AppState.playlistsChanged = false;
        reloadSongs();
    }

    @Override
    public void onAdLoaded() {
        handler.post(refreshRunnable);
    }

    /**
     * Holds the fragment weakly so a queued refresh does not keep a finished fragment in memory.
     * If the fragment was collected, run() does nothing.
     */
    private static class WeakRefreshRunnable implements Runnable {

        WeakReference<PlaylistDoodleFragment> fragmentRef;

        WeakRefreshRunnable(PlaylistDoodleFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            PlaylistDoodleFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.adapter != null) {
                final PlaylistAdapter adapter = fragment.adapter;
                // Skipped until the adapter exists, which holds only after the view was
                // built with storage permission.
                adapter.addAdsItem();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
