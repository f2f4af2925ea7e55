/*
 * Shows a list of songs in a RecyclerView backed by a RecordAdapter, with the adapter's actions
 * sent to an injected PlayerController, and shows or hides an empty-list indicator based on the
 * presenter's state. Lifecycle calls drive the presenter: it is paused on create, played on each
 * visibility change that arrives while the fragment is ready, and stopped on destroy. Views are
 * looked up in onViewCreated and dropped in onDestroyView after the adapter is released, so
 * onDetached returns early once the view is gone.
 */
package cos.mos.youtubeplayer.record.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.adapter.RecordActions;
import cos.mos.youtubeplayer.record.contract.PlayerContract.PlayerCallback;
import cos.mos.youtubeplayer.record.contract.PlayerContract.PlayerController;
import cos.mos.youtubeplayer.utils.BaseFragment;
import cos.mos.youtubeplayer.utils.Logger;
import cos.mos.youtubeplayer.utils.RecordAdapter;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import dagger.android.support.AndroidSupportInjection;

public class AllSongsFragment extends BaseFragment implements PlayerCallback {

    private RecyclerView recyclerView;
    private boolean loaded;
    private View emptyView;

    /**
     * Package-private so the members injector in this package can assign it during onAttach; it is
     * null before that, which is why onCreate and onDestroy check it.
     */
    PlayerController presenter;


    public AllSongsFragment() {}

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the presenter is set by the time onCreate uses
        // it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter != null) presenter.pause();
        loaded = true;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("AllSongsFragment", "Create View");
        return inflater.inflate(R.layout.fragment_all_songs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews must run first, because setupRecyclerView dereferences the recyclerView field
        // that findViews fills.
        findViews();
        setupRecyclerView();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is released while recyclerView is still referenced; clearViews then drops
        // the reference.
        RecordAdapter adapter = (RecordAdapter) recyclerView.getAdapter();
        adapter.release();

        clearViews();
    }

    private void clearViews() {
        recyclerView = null;
        emptyView = null;
    }

    /**
     * Sets up the recycler view.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Converts 72 dp to pixels for the item spacing by scaling with display density, e.g. 72 ×
        // 2.625 = 189.0; the int cast below drops any fraction.
        double px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                getResources().getDisplayMetrics());
        int pxInt = (int) px;
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), pxInt, 0));
        RecordAdapter adapter = new RecordAdapter(getContext(), new RecordActions(presenter));
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        ViewGroup root = (ViewGroup) getView();

        recyclerView = root.findViewById(R.id.fragment_all_songs_recycler_view);
        emptyView = root.findViewById(R.id.fragment_all_songs_no_song_indicator);
    }

    @Override protected void onVisibilityChanged() {
        // The task checks isFragmentReady again when it runs, because readiness can change between
        // scheduling and running.
        runWhenReady(new Runnable() {
            @Override public void run() {
                if (isFragmentReady()) {
                    presenter.play();
                    RecordAdapter adapter = (RecordAdapter) recyclerView.getAdapter();
                    adapter.loadAll();
                }
            }
        });
    }


    @Override public void onDetached() {
        // recyclerView is null after onDestroyView, so a presenter callback that arrives without a
        // view is ignored.
        if (recyclerView == null) return;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        // A presenter state of 0 shows the empty indicator; any other value hides it.
        if (presenter.getState() == 0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override public boolean isAttached() {
        return isFragmentReady();
    }


}
