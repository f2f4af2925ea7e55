/*
 * Shows a list from a TrackView presenter in a RecyclerView, under a toolbar whose navigation
 * button pops the fragment back stack. DaggerFragment injects the presenter on attach,
 * PlaylistAdapter draws rows from it, and the presenter calls back through TrackListener to
 * refresh the list or to open the playlist item and recent screens. The presenter is refreshed on
 * every resume and disposed when the fragment is destroyed.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.RecentActivity;
import cos.mos.youtubeplayer.contract.TrackContract;
import cos.mos.youtubeplayer.utils.PlaylistAdapter;
import cos.mos.youtubeplayer.utils.PlaylistDividerDecoration;

import dagger.android.support.DaggerFragment;

public class PlaylistFragment extends DaggerFragment implements TrackContract.TrackListener {
	TrackContract.TrackView presenter;
	RecyclerView recyclerView;
	private Toolbar toolbar;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_playlist, container, false);
		// findViews must run before the setup calls, which use the fields it fills.
		findViews(view);
		setupRecyclerView();
		setupToolbar();
		return view;
	}

	private void setupToolbar() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
	}

	private void setupRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PlaylistAdapter adapter = new PlaylistAdapter(presenter);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new PlaylistDividerDecoration(getContext()));
	}

	private void findViews(View view) {
		recyclerView = (RecyclerView)view.findViewById(R.id.playlist_fragment_recycler_view);
		toolbar = (Toolbar)view.findViewById(R.id.fragment_playlist_toolbar);
	}

	@Override public void onDataChanged() {
		// recyclerView stays null until onCreateView, so a callback that arrives earlier is
		// dropped.
		RecyclerView rv = recyclerView;
		if (null != rv) {
			rv.getAdapter().notifyDataSetChanged();
		}
	}

	@Override public void openPlaylistItem(NewPlaylistItemActivity.PlaylistItemInfo info) {
		Intent intent = new Intent(getContext(), NewPlaylistItemActivity.class);
		intent.putExtra("info", info);
		startActivity(intent);
	}
	@Override public void openRecentActivity() {
		Intent intent = new Intent(getContext(), RecentActivity.class);
		startActivity(intent);
	}

    @Override public void onResume() {
        super.onResume();
        // Refreshing on each resume reloads the data after returning from the screens this
        // fragment opens.
        presenter.refresh();
    }

	@Override public void onDestroy() {
		super.onDestroy();
		// Disposed in onDestroy rather than with the view, so the presenter outlives a recreated
		// view.
		presenter.dispose();
	}
}
