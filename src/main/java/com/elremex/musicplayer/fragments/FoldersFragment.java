/*
 * Shows the shared folder list from AppState.folders in a RecyclerView, with a fast scroller and
 * an empty-state view. onCreate creates a MediaLoader and registers the fragment as its listener,
 * and onDestroy undoes both. onCreateView gives no view without storage permission; otherwise it
 * inflates the layout and starts FolderLoadTask, which builds the FolderAdapter in the background
 * and wires it to the list on the main thread. Later updates come from onPageShown when
 * AppState.foldersChanged is set, and from scheduleRefresh, which posts refreshTask to the
 * inherited handler.
 */
package com.elremex.musicplayer.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.FolderAdapter;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.util.AsyncRunner;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.NativeAdManager;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.widgets.DividerItemDecoration;
import com.elremex.musicplayer.widgets.FastScroller;

import java.util.HashMap;

public class FoldersFragment extends BaseFragment
        implements MediaLoader.MediaListener, NativeAdManager.MediaChangeListener {

    private static final String TAG = "h";

    /* UI */
    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    private FastScroller fastScroller;
    View emptyView;

    /* Vars */
    private MediaLoader loader;

    /**
     * Posted by scheduleRefresh, so it can run before FolderLoadTask has built the adapter; the
     * null check covers that window.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.updateAds();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than onCreateView, so it survives the view being rebuilt and
        // is released only in onDestroy.
        loader = new MediaLoader(getContext(), 1);
        loader.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        loader.removeListener(this);
        loader.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, so the list fields stay null and no
        // load task starts.
        if (!DeviceUtils.hasStoragePermission()) {
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_folders_doodle, container, false);

        recyclerView = v.findViewById(R.id.recyclerview);
        fastScroller = v.findViewById(R.id.fastscroller);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyView = v.findViewById(R.id.no_songs_layout);

        if (getActivity() != null) {
            // The load only starts while attached, because the task needs the activity to build
            // the adapter.
            AsyncRunner.execute(new FolderLoadTask(), new String[0]);
        }

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Covers a view rebuilt after the adapter already exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class FolderLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFolders((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFoldersLoaded((String) result);
        }

        @Override
        protected void onPreExecute() {

        }

        protected String loadFolders(String... params) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The adapter is built off the main thread. If the activity is gone it stays null,
                // and onFoldersLoaded then returns early.
                adapter = new FolderAdapter(activity, AppState.folders, loader);
            }

            // The returned text is only passed through to onFoldersLoaded, which does not read it.
            return "Executed";
        }

        protected void onFoldersLoaded(String result) {
            if (adapter == null) {
                return;
            }
            // Posting defers the work until the list has been laid out, so getWidth is real. For
            // example, width 1080 with 16 px padding on each side passes 1048.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setSelectedPosition(
                            recyclerView.getWidth()
                                    - recyclerView.getPaddingLeft()
                                    - recyclerView.getPaddingRight());
                    recyclerView.setAdapter(adapter);
                }
            });
            if (getActivity() != null)  {
                setupDecoration();
                com.afollestad.appthemeengine.a_2.a(recyclerView, ThemeUtils.getThemeKey());
            }
            // This runs before the posted Runnable has attached the adapter, so it only matters
            // for an adapter that is already attached.
            adapter.notifyDataSetChanged();
            fastScroller.setRecyclerView(recyclerView);
            // An empty folder list hides the fast scroller and shows the empty view instead.
            if (AppState.folders.size() <= 0) {
                fastScroller.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                fastScroller.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            if (getActivity() != null) {
                // The same theme call runs again one second later, after the first one made above.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        com.afollestad.appthemeengine.a_2.a(recyclerView, ThemeUtils.getThemeKey());
                    }
                }, 1000);
            }
        }
    }

    private void setupDecoration() {
        // The map holds a single entry, 0 to 0. The 72 dp inset is converted to pixels for the
        // current screen density.
        HashMap<Integer, Integer> typeMap = new HashMap<>(1);
        typeMap.put(0, 0);
        int inset = DeviceUtils.dpToPx(getContext(), 72.0F);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                        inset, LinearLayoutManager.VERTICAL, typeMap));
    }

    @Override
    public void onPageShown() {
        super.onPageShown();

        // Refreshes only when the shared flag says the folders changed and an adapter already
        // exists.
        if (AppState.foldersChanged && adapter != null) {
            refreshContent();
        }
    }

    /**
     * Refresh the list of folders
     */
    @Override
    protected void refreshContent() {
        // The flag is cleared first, so later page shows do not refresh again until something sets
        // it.
        AppState.foldersChanged = false;
        refreshFolderList();
    }

    private void refreshFolderList() {
        // Assumes the adapter exists; onPageShown checks that before calling refreshContent.
        adapter.setFolders(AppState.folders);
        adapter.notifyDataSetChanged();

        if (AppState.folders.size() <= 0) {
            fastScroller.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            fastScroller.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void scheduleRefresh() {
        handler.post(refreshTask);
    }
}
