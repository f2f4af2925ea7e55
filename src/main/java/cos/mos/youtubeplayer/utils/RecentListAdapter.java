/*
 * Adapts the recent-items data into a sectioned list of header and video rows, with a multi-select
 * mode that puts a checkbox on each video row. enterSelectionMode switches the rows to checkbox
 * display and returns an Observable. Its emitter, captured on subscribe, receives the selected set
 * whenever a checkbox or select-all changes it, and exitSelectionMode completes that stream.
 * Selected entries are mapped positions, the same indices the data source's getSection uses. Every
 * redraw goes through notifyChanged, which defers to the Selector when one has been handed in.
 */
package cos.mos.youtubeplayer.utils;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.contract.RecentContract.RecentPresenterApi;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RecentListAdapter extends ItemListAdapter {
    public static final int VIDEO_TYPE = 0;
    public static final int HEADER_TYPE = 2;
    private final RecentPresenterApi dataSource;
    private boolean selectionMode = false;
    /**
     * Mapped positions of checked rows; kept across exitSelectionMode and cleared on the next
     * enter.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private Selector callback;
    /**
     * Emitter of the current selection stream; null until someone subscribes and again after exit.
     * Each emission passes this live set, not a copy.
     */
    private ObservableEmitter<Set<Integer>> selectionObserver;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RecentListAdapter(RecentPresenterApi dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Returns null when already in selection mode. The emitter is stored only once someone
     * subscribes, so changes made before that are not emitted, and a later subscriber replaces the
     * stored emitter.
     */
    public Observable<Set<Integer>> enterSelectionMode() {
        if (!selectionMode) {
            selectionMode = true;
            selectedPositions.clear();
            notifyChanged();
            return Observable.create(new ObservableOnSubscribe<Set<Integer>>() {
                @Override
                public void subscribe(ObservableEmitter<Set<Integer>> e) throws Exception {
                    selectionObserver = e;
                }
            });
        }
        return null;
    }

    public void exitSelectionMode() {
        if (selectionMode) {
            selectionMode = false;
            notifyChanged();
            if (selectionObserver != null) {
                selectionObserver.onComplete();
                selectionObserver = null;
            }
        }
    }

    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public ItemListAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIDEO_TYPE:
                View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
                return new RecentItemViewHolder(videoView);
            case 1:
                // loading row
                View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false);
                return new RecentItemViewHolder(loadingView);
            case RecentListAdapter.HEADER_TYPE:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_section_header, parent, false);
                return new HeaderViewHolder(headerView);
            default:
                return null;
        }
    }

    /**
     * Clears everything when all videos are selected. Otherwise it adds the index of every video
     * section, leaving header indices out, then redraws and emits the set.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedPositions.clear();
        } else {
            for (int i = 0; i < dataSource.getCount(); i++) {
                if (dataSource.getSection(i).video) {
                    selectedPositions.add(i);
                }
            }
        }
        notifyChanged();
        if (selectionObserver != null) {
            selectionObserver.onNext(selectedPositions);
        }
    }

    /**
     * Compares counts only: with 4 videos in the data source and 4 entries in the set, it reports
     * true.
     */
    public boolean isAllSelected() {
        return selectedPositions.size() == dataSource.getVideoCount();
    }

    /**
     * Sections flagged as video map to VIDEO_TYPE; all others become headers.
     */
    @Override
    public int getItemViewType(int position) {
        int mappedPosition = mapPosition(position);
        if (dataSource.getSection(mappedPosition).video) {
            return VIDEO_TYPE;
        } else {
            return RecentListAdapter.HEADER_TYPE;
        }
    }

    class HeaderViewHolder extends ItemViewHolder {
        private final TextView titleView2;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView2 = (TextView) itemView.findViewById(R.id.recent_section_header);
        }

        @Override
        void bind(int position) {
            int mappedPosition = RecentListAdapter.this.mapPosition(position);
            titleView2.setText(dataSource.getSection(mappedPosition).sectionTitle);
        }
    }

    /**
     * With a Selector registered, calling reset() on it takes the place of notifyDataSetChanged.
     */
    void notifyChanged() {
        if (callback != null) {
            callback.reset();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the Selector both in the base class, for position mapping, and here for notifyChanged.
     */
    @Override
    public void onSelected(Selector listener) {
        super.onSelected(listener);
        this.callback = listener;
    }

    class RecentItemViewHolder extends ItemViewHolder {
        private final ViewGroup rightButton;
        private final CheckBox selectCheckBox;

        RecentItemViewHolder(View itemView) {
            super(itemView);
            rightButton = (ViewGroup) itemView.findViewById(R.id.right_button);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.recent_delete_checkbox);
            setupCheckBoxListener();
            // Taps do nothing in selection mode; otherwise the row's mapped position is played.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        return;
                    }
                    int position = getMappedPosition();
                    dataSource.playItem(position);
                }
            });
        }

        private void setupCheckBoxListener() {
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Adds or removes the row's mapped position and pushes the whole set
                    // downstream; a repeated add leaves the set unchanged.
                    if (isChecked) {
                        selectedPositions.add(getMappedPosition());
                    } else {
                        selectedPositions.remove(getMappedPosition());
                    }
                    if (selectionObserver != null) {
                        selectionObserver.onNext(selectedPositions);
                    }
                }
            });
        }

        void updateViewState() {
            if (selectionMode) {
                selectCheckBox.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                // setChecked runs the change listener whenever the checked state flips, so
                // rebinding a recycled row can also update the set and emit.
                selectCheckBox.setChecked(selectedPositions.contains(getMappedPosition()));
            } else {
                selectCheckBox.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        void bind(int position) {
            super.bind(position);
            updateViewState();
        }
    }
}
