/*
 * Shows the songs of one artist or one album, chosen by the arguments set in newInstance, in a
 * RecyclerView under a toolbar titled with the presenter's query. onCreate passes the arguments to
 * BrowsePresenter.restoreState. View setup builds a RecordAdapter over RecordActions and then the
 * toolbar. The presenter is played on resume and whenever the fragment is shown again. While its
 * view exists, the fragment tells a TransportListener activity that an overlay is open, and tells
 * it the overlay closed in onDestroyView.
 */
package cos.mos.youtubeplayer.record.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.messaging.MessageDispatcher.TransportListener;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.adapter.RecordActions;
import cos.mos.youtubeplayer.record.contract.BrowseContract.BrowsePresenter;
import cos.mos.youtubeplayer.record.contract.BrowseContract.BrowseView;
import cos.mos.youtubeplayer.record.model.Album;
import cos.mos.youtubeplayer.record.model.Artist;
import cos.mos.youtubeplayer.utils.RecordAdapter;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import dagger.android.support.AndroidSupportInjection;

public class DetailSongsFragment extends Fragment implements BrowseView {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private View emptyView;

    /**
     * Package-private so the members injector can assign it; injection runs before super.onAttach,
     * so the presenter is set when onCreate calls restoreState.
     */
    BrowsePresenter presenter;

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }


    public static DetailSongsFragment newInstance(Artist artist) {
        DetailSongsFragment fragment = new DetailSongsFragment();
        Bundle args = new Bundle();
        // Type 2 marks an Artist and type 1 an Album; both are stored under the same "data" key,
        // so only the type value tells them apart.
        args.putInt("type", 2);
        args.putParcelable("data", artist);
        fragment.setArguments(args);
        return fragment;
    }

    public static DetailSongsFragment newInstance(Album album) {
        DetailSongsFragment fragment = new DetailSongsFragment();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putParcelable("data", album);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailSongsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The only input the presenter gets here is the argument bundle built by newInstance;
        // savedInstanceState is not passed on.
        presenter.restoreState(getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews();
        setupRecyclerView();

        // Paired with onOverlayClosed in onDestroyView; only an activity that implements
        // TransportListener is told.
        if (getActivity() instanceof TransportListener) {
            ((TransportListener) getActivity()).onOverlayOpened();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.play();
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // The framework passes true when the fragment becomes hidden, so play runs only when the
        // fragment becomes shown again.
        if (!isVisibleToUser) {
            presenter.play();
        }
    }

    /**
     * Sets up the recycler view.
     */
    private void setupRecyclerView() {

        RecordAdapter adapter = new RecordAdapter(getContext(), new RecordActions(presenter));
        // loadAll runs before the adapter is attached and before the layout manager is set.
        adapter.loadAll();
        this.recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        double px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                getResources().getDisplayMetrics());
        int pxInt = (int) px;
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), pxInt, 0));

        // The toolbar is set up from here, so findViews must already have filled the toolbar
        // field.
        setupToolbar();
    }

    private void setupToolbar(){
        Drawable arrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_arrow_back);
        // mutate gives this drawable its own state, so the color filter does not tint other uses
        // of the same resource.
        arrow.mutate();
        arrow.setColorFilter(ContextCompat.getColor(getContext(), R.color.toolbarIconColor),
                PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitle(presenter.getQuery());
        toolbar.setNavigationIcon(arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back by popping the fragment back stack right away instead of scheduling
                // the pop.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }

    private void findViews() {
        ViewGroup root = (ViewGroup) getView();

        recyclerView = root.findViewById(R.id.detail_songs_fragment_recycler_view);
        toolbar = root.findViewById(R.id.detail_songs_fragment_toolbar);
        emptyView = root.findViewById(R.id.detail_songs_fragment_no_song_indicator);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_songs, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof TransportListener) {
            ((TransportListener) getActivity()).onOverlayClosed();
        }
        // Release reads recyclerView before clearViews nulls it; clearViews leaves toolbar set, so
        // the null check in showEmpty only matters before findViews has run.
        RecordAdapter adapter = (RecordAdapter) recyclerView.getAdapter();
        adapter.release();
        clearViews();
    }

    private void clearViews() {
        recyclerView = null;
        emptyView = null;
    }

    @Override
    public void showEmpty() {
        if (toolbar != null)
            toolbar.setTitle(presenter.getQuery());
    }

    @Override
    public boolean isAttached() {
        // Always returns false, whatever the view or lifecycle state.
        return false;
    }

    @Override
    public void onDetached() {
        // Returns early once clearViews has run.
        if (recyclerView == null)
            return;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        // State 0 shows the empty indicator; any other state hides it.
        if (presenter.getState() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


}
