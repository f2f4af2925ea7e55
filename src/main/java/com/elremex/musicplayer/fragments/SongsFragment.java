/*
 * Shows the song library in a RecyclerView with a fast scroller and an empty-state view.
 * onCreateView builds the views and starts LoadSongsTask, which creates a SongAdapter over
 * AppState.songs off the main thread, then attaches it and styles the list. Sort menu items store
 * a sort order in the shared EqualizerSettings instance, reload AppState's songs and call
 * refreshList from the reload callback. scheduleRefresh posts RefreshRunnable to rebuild the
 * adapter's items. The adapter stays null until the task creates it, so every path that uses it
 * checks for null first.
 */
package com.elremex.musicplayer.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.SongAdapter;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.listener.PlayerListener;
import com.elremex.musicplayer.util.AsyncRunner;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.EqualizerSettings;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.util.NativeAdManager.MediaChangeListener;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.widgets.DividerItemDecoration;
import com.elremex.musicplayer.widgets.FastScroller;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SongsFragment extends BaseFragment implements PlayerListener, MediaLoader.MediaListener, MediaChangeListener {
	private static final String TAG = "r";

	private FastScroller fastScroller;
	private MediaLoader mediaObserver;
	private RecyclerView recyclerView;
	private SongAdapter adapter;
	private EqualizerSettings sortPreferences;
	/**
	 * One instance per fragment. It holds the fragment only weakly, so a post still pending on
	 * handler does not keep a destroyed fragment reachable.
	 */
	private Runnable refreshRunnable = new RefreshRunnable(this);
	View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sortPreferences = EqualizerSettings.getInstance();
		// The loader is created here, before onCreateView, because createAdapter passes it to the
		// adapter; onDestroy releases it.
		mediaObserver = new MediaLoader(getContext());
		mediaObserver.addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without storage permission no view is built, no task runs and no MessageDispatcher
		// listener is added, so adapter stays null for the fragment's whole life.
		if (!DeviceUtils.hasStoragePermission()) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager1);

		fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
		fastScroller.setRecyclerView(recyclerView);

		emptyView = rootView.findViewById(R.id.no_songs_layout);

		// Run async task to create an adapter
		LoadSongsTask adapterFactoryTask = new LoadSongsTask();
		// Until this task's onPostExecute runs, adapter is null, so refreshList, onMetaChanged and
		// RefreshRunnable do nothing.
		AsyncRunner.execute(adapterFactoryTask);

		MessageDispatcher.addListener(this);

		setHasOptionsMenu(true);

		return rootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		mediaObserver.removeListener(this);
		mediaObserver.release();
	}

	@Override
	public void c() {
		super.c();

		// Refreshes only when the shared AppState.needsRefresh flag is set.
		if (AppState.needsRefresh) {
			refreshIfNeeded();
		}
	}

	@Override
	protected void refreshIfNeeded() {
		// The flag is cleared even when adapter is still null, in which case refreshList does
		// nothing.
		AppState.needsRefresh = false;

		refreshList();
	}

	@Override
	public void onMetaChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * With an adapter present, this picks visibility from the song count and then hands the
	 * adapter AppState.songs: 0 songs hides the scroller and shows the empty view, while 12 songs
	 * shows the scroller and hides the empty view.
	 */
	private void refreshList() {
		if (adapter != null) {
			if (AppState.songs.size() <= 0) {
				fastScroller.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				fastScroller.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}

			adapter.setSongs(AppState.songs);
			adapter.notifyDataSetChanged();
		}
	}

	private void sortAndRefresh() {
		// refreshList runs from the reload callback, so the adapter receives the list in its new
		// order rather than the old one.
		AppState.reloadSongs(new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_sort_by_name:

				// Each case stores a MediaStore column as the sort key; year and duration add SQL
				// " DESC" so that larger values come first. Ids not handled here fall through to
				// super.
				sortPreferences.setSongSortOrder(MediaStore.Audio.Media.TITLE_KEY);
				sortAndRefresh();
				return true;
			case R.id.menu_sort_by_artist:

				sortPreferences.setSongSortOrder(MediaStore.Audio.Media.ARTIST);
				sortAndRefresh();

				return true;
			case R.id.menu_sort_by_album:

				sortPreferences.setSongSortOrder(MediaStore.Audio.Media.ALBUM);
				sortAndRefresh();

				return true;
			case R.id.menu_sort_by_year:

				sortPreferences.setSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
				sortAndRefresh();

				return true;
			case R.id.menu_sort_by_duration:

				sortPreferences.setSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
				sortAndRefresh();

				return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void scheduleRefresh() {
		// Posts the same runnable instance each time, so the rebuild runs later on the handler's
		// thread.
		handler.post(refreshRunnable);
	}

	@Override
	public void onReload() {
	}

	@Override
	public void onPlaylistChanged() {

	}

	@Override
	public void onQueueChanged() {

	}

	@Override
	public void onShuffleModeChanged() {

	}

	/**
	 * Refreshes the adapter of the fragment, which is held only weakly.
	 */
	private static class RefreshRunnable implements Runnable {
		WeakReference<SongsFragment> fragmentRef;

		RefreshRunnable(SongsFragment fragment) {
			fragmentRef = new WeakReference<SongsFragment>(fragment);
		}

		@Override
		public void run() {

			SongsFragment fragment = fragmentRef.get();

			// Skipped if the fragment was collected or the adapter has not been built yet.
			if (fragment != null && fragment.adapter != null) {
				fragment.adapter.rebuildItems();
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	private class LoadSongsTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			// do nothing...
		}

		@Override
		protected String doInBackground(final String... args) {

			return createAdapter(args);
		}


		@Override
		protected void onPostExecute(final String result) {
			applyResults(result);
		}

		protected String createAdapter(final String... args) {
			// A detached fragment has no activity; adapter then stays null, and the runnable
			// posted in applyResults returns early.
			if (getActivity() != null) {
				adapter = new SongAdapter(
						  (AppCompatActivity) getActivity(),
						  AppState.songs,
						  false,
						  -1L,
						  mediaObserver);
			}

			return "Executed";
		}


		protected void applyResults(String result) {

			// Posting to recyclerView delays the width read until after layout. For example, width
			// 1080 with 16 px padding on each side passes 1048 to setLastPosition.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					if (adapter == null) {
						return;
					}
					adapter.setLastPosition(recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
					recyclerView.setAdapter(adapter);
				}
			});

			// Same visibility rule as refreshList, applied here even if adapter is null.
			if (AppState.songs.size() <= 0) {
				fastScroller.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				fastScroller.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}


			if (getActivity() != null) {
				HashMap<Integer, Integer> colors = new HashMap<>(1);
				colors.put(0, DeviceUtils.dpToPx(getContext(), 0.0F));
				DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),
						  1, DeviceUtils.dpToPx(getContext(), 72.0F), 1, colors);
				recyclerView.addItemDecoration(decoration);


				// Runs once, 1000 ms later, and is scheduled only if an activity was present when
				// the task finished.
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						com.afollestad.appthemeengine.a_2.a(recyclerView, ThemeUtils.getCurrentTheme());
					}
				}, 1000);
			}
		}
	}

}
