/*
 * Shows AppState.albums in a RecyclerView laid out as a list or as a two- or three-column grid,
 * following AppSettings. A fast scroller and an empty view swap visibility. The fragment's
 * MediaLoader is made in onCreate, given to the adapter, and released in onDestroy; its
 * scheduleRefresh callback posts a rebuild of the adapter's items. onPageShown hands the adapter
 * the current album list again.
 */
package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.AlbumAdapter;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.utils.AppSettings;
import com.elremex.musicplayer.utils.Constants.ViewMode;
import com.elremex.musicplayer.widgets.FastScroller;

/**
 * The albums page: the library's albums as a grid or list (AppSettings' view mode), with ad rows.
 */
public class AlbumsFragment extends BaseFragment implements MediaLoader.MediaListener {
    private RecyclerView recyclerView;
    private FastScroller fastScroller;
    private View emptyView;
    private AlbumAdapter adapter;
    private MediaLoader loader;

    /**
     * One shared Runnable serves every post. The null check covers refreshes that arrive before
     * the view exists or when no view was built.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.rebuildItems();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is made in onCreate rather than onCreateView, so it survives view recreation
        // and is shared with each new adapter.
        loader = new MediaLoader(getContext());
        loader.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment, then releases the loader, pairing the setup done in onCreate.
        loader.removeListener(this);
        loader.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without storage permission no view is built and the view fields stay null. onPageShown's
        // adapter check keeps showAlbums from running on them.
        if (!DeviceUtils.hasStoragePermission()) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        ViewMode mode = AppSettings.getInstance().getViewMode();
        if (mode == ViewMode.LIST) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            // GRID2 gives two columns, and any other non-LIST mode gives three.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mode == ViewMode.GRID2 ? 2 : 3));
        }
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        emptyView = rootView.findViewById(R.id.no_songs_layout);
        adapter = new AlbumAdapter(getActivity(), AppState.albums, loader);
        recyclerView.setAdapter(adapter);
        showAlbums();
        return rootView;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        if (adapter != null) {
            // AppState assigns a new album list on each load, so the adapter is handed the current
            // list; otherwise it would keep showing the old one.
            adapter.setAlbums(AppState.albums);
            adapter.notifyDataSetChanged();
            showAlbums();
        }
    }

    private void showAlbums() {
        boolean empty = AppState.albums.isEmpty();
        fastScroller.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void scheduleRefresh() {
        // Posting defers the rebuild to the handler's thread instead of running it inside the
        // loader's callback.
        handler.post(refreshTask);
    }
}
