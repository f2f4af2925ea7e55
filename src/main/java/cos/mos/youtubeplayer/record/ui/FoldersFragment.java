/*
 * Lists album folders in a RecyclerView and hands a folder's Album to a FolderSelector taken from
 * the hosting activity or the parent fragment. The inner FoldersAdapter reads its count and items
 * from the injected DetailPresenter and sits inside a RecordAdapter; a row click sends the mapped
 * position to presenter.removeDetail. Of the DetailView callbacks, showDetailLoading refreshes the
 * list and the empty indicator, and showDetail forwards an album to the selector. The presenter is
 * paused on create, played on a visibility change while the fragment is ready, and stopped on
 * destroy.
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
import android.widget.TextView;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.contract.DetailContract.DetailPresenter;
import cos.mos.youtubeplayer.record.contract.DetailContract.DetailView;
import cos.mos.youtubeplayer.record.model.Album;
import cos.mos.youtubeplayer.utils.BaseFragment;
import cos.mos.youtubeplayer.utils.RecordAdapter;
import cos.mos.youtubeplayer.utils.Selector;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import dagger.android.support.AndroidSupportInjection;

public class FoldersFragment extends BaseFragment implements DetailView {


    public interface FolderSelector {
        void select(Album album);
    }

    private FolderSelector selector;

    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Package-private so the members injector can assign it; onAttach runs before onCreate, so the
     * presenter is set when pause is called.
     */
    DetailPresenter presenter;

    public FoldersFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.pause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection follows super.onAttach here, but it still happens before onCreate calls
        // presenter.pause.
        AndroidSupportInjection.inject(this);

        // The activity is checked first, then the parent fragment; if neither implements
        // FolderSelector, attaching throws.
        if (context instanceof FolderSelector) {
            selector = ((FolderSelector) context);
        } else if (getParentFragment() instanceof FolderSelector) {
            selector = ((FolderSelector) getParentFragment());
        } else {
            throw new RuntimeException("parent fragment or activity must implement " +
                    "ArtistDetailInvoker");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews();
        setupRecyclerView();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sets up the recycler view.
     */
    private void setupRecyclerView() {
        FoldersAdapter adapter = new FoldersAdapter();
        // The FoldersAdapter is wrapped in a RecordAdapter, which is the type that onDestroyView
        // and onVisibilityChanged cast the adapter back to.
        recyclerView.setAdapter(new RecordAdapter(getContext(), adapter));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Folders use 68 dp spacing rather than 72; at density 2.625 that is 178.5, which the cast
        // truncates to 178.
        double px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP
                , 68
                , getResources().getDisplayMetrics());
        int pxInt = (int) px;
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), pxInt, 0));
    }

    private void findViews() {
        View root = getView();
        recyclerView = root.findViewById(R.id.fragment_folder_recycler_view);
        emptyView = root.findViewById(R.id.fragment_folders_no_song_indicator);

    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Released before clearViews drops the reference.
        RecordAdapter adapter = (RecordAdapter) recyclerView.getAdapter();
        adapter.release();

        clearViews();
    }

    private void clearViews() {
        recyclerView = null;
        emptyView = null;
    }


    @Override protected void onVisibilityChanged() {
        // The task checks readiness again when it runs, so play and loadAll are skipped if the
        // fragment is not ready by then.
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



    @Override
    public boolean isDetailEmpty() {
        // Returns the fragment's readiness from BaseFragment; it does not look at the presenter's
        // data.
        return isFragmentReady();
    }

    @Override
    public void showDetail(Album album) {
        selector.select(album);
    }


    @Override
    public void showDetailLoading() {
        // recyclerView is null once the view is destroyed, so the callback does nothing then.
        if (recyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        // The empty indicator shows only when the detail count is zero.
        if (presenter.getDetailCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Holds no data of its own; the notifyDataSetChanged call in showDetailLoading makes it read
     * the count and items from the presenter again.
     */
    private class FoldersAdapter extends RecyclerView.Adapter implements Selector.SelectorListener {

        private Selector helper;

        public FoldersAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_folders_item, parent, false);
            return new FolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((FolderViewHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return presenter.getDetailCount();
        }

        class FolderViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleView;
            private final TextView countView;

            public FolderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.fragment_folder_item_title);
                countView = itemView.findViewById(R.id.fragment_folder_item_count);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The click goes to removeDetail with the selector-mapped position.
                        presenter.removeDetail(getAdjustedPosition());
                    }
                });
            }

            // translates the adapter position through the selector when one is attached
            private int getAdjustedPosition() {
                // Without a selector, the adapter position is used as it is; with one,
                // helper.select maps it, e.g. position 2 becomes helper.select(2).
                if (helper == null) {
                    return getAdapterPosition();
                } else {
                    return helper.select(getAdapterPosition());
                }
            }

            public void bind(int position) {
                Album album = presenter.getDetailItem(position);
                titleView.setText(album.folderName);
                String count;
                // Exactly 1 takes the singular string; every other count, including 0, takes the
                // plural one.
                if (album.songCount == 1) {
                    count = FoldersFragment.this.getString(R.string.record_item_song, album.songCount);
                } else {
                    count = FoldersFragment.this.getString(R.string.record_item_songs, album.songCount);
                }
                countView.setText(count);
            }
        }

        @Override
        public void onSelected(Selector helper) {
            this.helper = helper;
        }
    }

}
