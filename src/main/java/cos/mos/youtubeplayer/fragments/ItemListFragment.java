/*
 * Acts as the view of a list screen whose widgets live in the hosting activity's layout.
 * onCreateView looks those widgets up, hands the intent extras to the presenter, and wires the
 * toolbar, retry button, header and RecyclerView. The presenter then pushes state back through the
 * show, hide and data callbacks, and the ones that touch views check viewCreated or a null field,
 * so calls with no live view are ignored. The instance is retained across configuration changes,
 * so the presenter outlives each view and clears its disposables only in onDestroy.
 */
package cos.mos.youtubeplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.contract.MusicListContract.MusicListPresenter;
import cos.mos.youtubeplayer.contract.MusicListContract.MusicListView;
import cos.mos.youtubeplayer.utils.AppUtil;
import cos.mos.youtubeplayer.utils.ItemListAdapter;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

public class ItemListFragment extends Fragment implements MusicListPresenter {

    /**
     * Number of rows that may remain past the last visible one when the scroll check runs; with 30
     * items and row 25 last visible, 30 <= 25 + 5 holds.
     */
    static final int LOADMORE_VISIBLE_THRESHOLD = 5;

    Context context;
    private View noItemView;
    private MenuItem createPlaylistItem;
    private View headerContainer;
    private MusicListView presenter;
    private RecyclerView recyclerView;
    private ProgressBar loadingIndicator;
    private Toolbar toolbar;
    private ViewGroup failedView;
    private TextView retryView;
    boolean loadMoreEnabled = true;
    /**
     * True between onCreateView and onDestroyView; the loading and item callbacks return early
     * while it is false.
     */
    boolean viewCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so presenter and loadMoreEnabled
        // survive while the views are looked up again in each onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.itemlist_banner_playall);
        if (item != null) {
            // Re-evaluated each time the menu is invalidated, as onDataChanged does, so play-all
            // is disabled while the presenter reports no items.
            item.setEnabled(presenter.getCount() > 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // createPlaylistItem is only assigned in the non-deletable branch.
        if (presenter.isDeletable()) {
            inflater.inflate(R.menu.menu_itemlist_local_banner, menu);
        } else {
            inflater.inflate(R.menu.menu_itemlist_banner, menu);
            createPlaylistItem = menu.findItem(R.id.menu_itemlist_create_playlist);
        }
        int length = menu.size();
        for (int i = 0; i < length; i++) {
            Drawable icon = menu.getItem(i).getIcon();
            // Items not forced into the action bar can land in the overflow popup, so their icons
            // get the popup tint; mutate gives this item its own drawable state so the tint does
            // not spread to other users of the same drawable.
            if (!((android.support.v7.view.menu.MenuItemImpl)menu.getItem(i)).requiresActionButton()) {
                icon.mutate();
                icon.setColorFilter(ContextCompat.getColor(getContext(),R.color.popupMenuIconColor),
                        PorterDuff.Mode.SRC_IN);
            }
        }
        ((android.support.v7.view.menu.MenuBuilder)menu).setOptionalIconsVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Create-playlist falls through to return the superclass result, while play-all and share
        // report the event as handled.
        switch (item.getItemId()) {
            case R.id.menu_itemlist_create_playlist:
                presenter.addAllToPlaylist();
                break;
            case R.id.itemlist_banner_playall:
                presenter.playAll();
                return true;
            case R.id.common_menu_share:
                presenter.sharePlaylist();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the context, the flag and the view references makes later presenter callbacks
        // hit the viewCreated or null checks instead of touching a destroyed view.
        this.context = null;
        viewCreated = false;
        clearViews();
    }

    // The list views live in the hosting activity's layout, so no view is inflated here
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews runs first because each setup step below reads the fields it fills;
        // bindArguments runs before updateTitle so the title is read after the extras reach the
        // presenter.
        context = getContext();
        viewCreated = true;
        findViews(getActivity());
        presenter.bindArguments(getActivity().getIntent().getExtras());
        setupToolbarNavigation();
        setupRetryListeners();
        updateTitle();
        setupRecyclerView();
        return null;
    }

    private void setupRetryListeners() {
        retryView.setOnClickListener(v -> {
            presenter.refresh();
        });
        // Tapping the header jumps the list back to its first row.
        headerContainer.setOnClickListener(view -> {
            recyclerView.scrollToPosition(0);
        });
    }

    private void setupToolbarNavigation() {
        AppCompatActivity activity = ((AppCompatActivity)getActivity());
        // The back arrow is mutated before tinting so the toolbar colour applies to this copy
        // only, then installed as the action bar's up indicator.
        Drawable arrowBack = AppCompatResources.getDrawable(getContext(), R.drawable.ic_search_arrow_back);
        //noinspection ConstantConditions
        arrowBack.mutate();
        arrowBack.setColorFilter(ContextCompat.getColor(getContext(), R.color.toolbarIconColor), PorterDuff.Mode.SRC_ATOP);
        activity.getSupportActionBar().setHomeAsUpIndicator(arrowBack);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = ItemListFragment.this.recyclerView.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager)ItemListFragment.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // The request fires only while loadMoreEnabled is false and presenter.isLoading()
                // is true; setting the flag first keeps further scroll events from calling
                // loadMore again until disableLoadMore clears it.
                if (!loadMoreEnabled && totalItemCount <= (lastVisibleItem + LOADMORE_VISIBLE_THRESHOLD)) {
                    if (presenter.isLoading()) {
                        loadMoreEnabled = true;
                        presenter.loadMore();
                    }
                }
            }
        });
        ItemListAdapter adapter = new ItemListAdapter(presenter);
        recyclerView.setAdapter(adapter);
        // 86dp is converted to pixels for the device's screen density before it is handed to the
        // decoration.
        int dp86 = AppUtil.dpToPx(86, getContext());
        SpacingItemDecoration divider = new SpacingItemDecoration(getContext(), dp86, 0);
        recyclerView.addItemDecoration(divider);
    }

    void refreshEmptyState() {

    }

    void updateTitle() {
        toolbar.setTitle(presenter.getPlaylistName());
    }

    @Override
    public void setPresenter(MusicListView presenter) {
        // Must run before the menu and view callbacks, since they dereference presenter without a
        // null check.
        this.presenter = presenter;
    }

    @Override
    public void onDataChanged() {
        if(!viewCreated) {
            return;
        }
        if(recyclerView == null) {
            return;
        }
        updateTitle();
        // The whole list is redrawn, and invalidating the menu reruns onPrepareOptionsMenu so
        // play-all follows the new count.
        recyclerView.getAdapter().notifyDataSetChanged();
        refreshEmptyState();
        updateCreatePlaylistIcon();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void hideLoading() {
        if(!viewCreated) {
            return;
        }
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        if(!viewCreated) {
            return;
        }
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemChanged(int position) {
        if(!viewCreated) {
            return;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        refreshEmptyState();
    }

    @Override
    public void showFailed() {
        if (failedView != null) {
            failedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFailed() {
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoItem() {
        if (noItemView != null) {
            noItemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideNoItem() {
        if (noItemView != null) {
            noItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateCreatePlaylistIcon() {
        if (createPlaylistItem != null) {
            if (presenter.hasUnsavedVideos()) {
                createPlaylistItem.setIcon(R.drawable.ic_genres_add_normal);
            } else {
                createPlaylistItem.setIcon(R.drawable.ic_genres_add_disabled);
            }
        }
    }

    @Override
    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    private void findViews(Activity activity) {
        // Lookups go through the activity, so these ids must exist in its content view; a missing
        // id leaves the field null.
        recyclerView = activity.findViewById(R.id.list_item_recycler_view);
        loadingIndicator = activity.findViewById(R.id.list_item_loading_indicator);
        toolbar = activity.findViewById(R.id.toolbar);
        failedView = activity.findViewById(R.id.activity_list_item_failed);
        retryView = activity.findViewById(R.id.activity_list_item_retry);
        noItemView = activity.findViewById(R.id.activity_list_item_no_item);
        headerContainer = activity.findViewById(R.id.youtube_header_container);
    }

    private void clearViews() {
        recyclerView = null;
        loadingIndicator = null;
        toolbar = null;
        failedView = null;
        retryView = null;
        noItemView = null;
        createPlaylistItem = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the instance retained this runs only when the fragment is finally destroyed, not on
        // configuration changes, so subscriptions are released once.
        presenter.clearDisposables();
    }
}
