/*
 * Drives a video search screen whose widgets all live in the hosting activity's layout, switching
 * between a search-history list and a result list. The presenter is set through setPresenter
 * before onCreateView, and it calls back onSearchStarted, onSearchResults, onMoreResults,
 * onSearchFailed and onHistoryChanged, each of which updates visibility and refreshes adapters. A
 * three-value SearchState decides which callbacks act, so results that arrive after the user has
 * gone back to history are dropped. The result list asks the presenter for more items as the user
 * nears its end, and the bottom navigation finishes the activity with a result code for the chosen
 * tab.
 */
package cos.mos.youtubeplayer.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.SearchHistoryEntry;
import cos.mos.youtubeplayer.contract.VideoSearchContract;
import cos.mos.youtubeplayer.utils.AppUtil;
import cos.mos.youtubeplayer.utils.DialogFactory;
import cos.mos.youtubeplayer.utils.ItemListAdapter;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

public class SearchFragment extends Fragment implements VideoSearchContract.VideoSearchPresenter {

   /**
    * Set when the scroll listener sends a load-more request, and cleared by onMoreResults or
    * onSearchResults; while it is true, further scroll events send no new request.
    */
   private boolean loadingMore = false;

   /**
    * Every callback, adapter and listener here reads data or sends requests through this object,
    * so it must be set before onCreateView builds the result adapter with it.
    */
   private VideoSearchContract.VideoSearchView presenter;

   /**
    * STARTED shows history, SEARCHING waits for results and SEARCH_COMPLETE shows them;
    * onSearchResults acts only in SEARCHING, and resetToHistory acts only outside STARTED.
    */
   private SearchState state = SearchState.STARTED;

   private View      failedView;
   private SearchView searchView;
   private RecyclerView              historyList;
   private RecyclerView              resultList;
   private ProgressBar               loadingIndicator;
   private SearchView.SearchAutoComplete searchTextView;
   private BottomNavigationViewEx    bottomNav;
   private ImageView                 emptyResultIndicator;
   /**
    * True between onCreateView and onDestroyView; callbacks that check it return early without it,
    * because the retained instance can outlive its views.
    */
   private boolean                   viewCreated = false;
   private View                      retryButton;

   public SearchFragment() {

   }


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The instance, with its presenter and state, survives configuration changes and only the
      // views are rebuilt, which is why viewCreated is tracked.
      setRetainInstance(true);

   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      viewCreated = true;

      // Widgets are looked up in the activity, and every setup step below uses them, so binding
      // has to come first.
      this.bindViews();

      this.setupRetryButton();
      this.setupResultList();
      this.setupHistoryList();
      this.setupSearchView();
      this.setupBottomNav();

      // A rebuilt view always starts on the history screen, whatever state the retained instance
      // held before.
      this.state = SearchState.STARTED;
      return null;
   }

   private void setupRetryButton() {
      retryButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Repeating the search is left entirely to the presenter.
            presenter.retrySearch();
         }
      });
   }


   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.viewCreated = false;
   }


   private void setupHistoryList() {

      historyList.setLayoutManager(new LinearLayoutManager(this.getContext()));
      historyList.setAdapter(new SearchHistoryAdapter());
   }


   private void setupSearchView() {

      // Only submission is handled; returning false on text change leaves typing to the
      // SearchView, and the submit result comes from the presenter, so it decides whether the
      // submit counts as handled.
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextSubmit(String query) {
            return presenter.submitSearch(query);
         }


         @Override
         public boolean onQueryTextChange(String newText) {
            return false;
         }
      });
   }


   private void setupBottomNav() {

      Intent intent = this.getActivity().getIntent();
      // The tab to highlight comes from the launching intent's extras, falling back to the
      // trending tab; getExtras is dereferenced, so the intent must carry extras.
      int nav_id = intent.getExtras().getInt("bottomNav", R.id.bottom_nav_trending);

      bottomNav.setSelectedItemId(nav_id);
      bottomNav.b(false);
      bottomNav.a(false);
      bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
         @Override
         public boolean onNavigationItemSelected(MenuItem item) {
            // Each tab sets its own result code for the caller to read once this activity
            // finishes; an item not listed sets no result but still finishes the activity.
            switch (item.getItemId()) {
               case R.id.bottom_nav_recent:
                  SearchFragment.this.getActivity()
                        .setResult(56785);
                  break;
               case R.id.bottom_nav_genres:
                  SearchFragment.this.getActivity()
                        .setResult(56786);
                  break;
               case R.id.bottom_nav_playlist:
                  SearchFragment.this.getActivity()
                        .setResult(56787);
                  break;
               case R.id.bottom_nav_trending:
                  SearchFragment.this.getActivity()
                        .setResult(56788);
                  break;
               case R.id.bottom_nav_favorite:
                  SearchFragment.this.getActivity()
                        .setResult(56789);
                  break;
            }
            SearchFragment.this.getActivity().finish();
            // Passing 0 for both animations turns off the exit transition.
            SearchFragment.this.getActivity().overridePendingTransition(0, 0);
            return true;
         }
      });

   }


   @Override
   public void setPresenter(VideoSearchContract.VideoSearchView presenter) {
      this.presenter = presenter;
   }


   /**
    * Moves to SEARCHING: focus leaves the text field, history, empty marker and failure view are
    * hidden, and the result list shows with the spinner.
    */
   private void showSearching() {

      this.searchTextView.clearFocus();
      this.searchView.clearFocus();
      this.resultList.setVisibility(View.VISIBLE);
      this.historyList.setVisibility(View.GONE);
      this.loadingIndicator.setVisibility(View.VISIBLE);
      this.emptyResultIndicator.setVisibility(View.GONE);
      this.failedView.setVisibility(View.GONE);
      this.state = SearchState.SEARCHING;
   }


   /**
    * Returns from a search to the history list and reports whether anything changed: it returns
    * false when already in STARTED. It also resets the bottom navigation's bottom margin to 0 and
    * gives the text field focus.
    */
   public boolean resetToHistory() {

      if (this.state == SearchState.STARTED) { return false; }

      this.loadingIndicator.setVisibility(View.GONE);
      this.resultList.setVisibility(View.GONE);
      this.emptyResultIndicator.setVisibility(View.GONE);
      this.historyList.setVisibility(View.VISIBLE);
      this.searchTextView.requestFocus();
      CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNav.getLayoutParams();
      params.bottomMargin = 0;
      bottomNav.setLayoutParams(params);
      this.state = SearchState.STARTED;
      return true;
   }


   @Override
   public void onSearchResults() {
      if (!this.viewCreated) { return; }
      if (this.state != SearchState.SEARCHING) { return; }

      this.loadingMore = false;
      this.loadingIndicator.setVisibility(View.GONE);
      this.resultList.getAdapter()
            .notifyDataSetChanged();
      this.state = SearchState.SEARCH_COMPLETE;

      this.historyList.setVisibility(View.GONE);
      this.resultList.setVisibility(View.VISIBLE);


      // The empty marker appears only when the presenter reports zero or fewer items;
      // showSearching hid it before the search.
      if (this.presenter.getCount() <= 0) {
         this.emptyResultIndicator.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onMoreResults() {
      // A page requested by loadMore has arrived; clearing loadingMore lets the scroll listener
      // ask for the next one.
      this.resultList.getAdapter().notifyDataSetChanged();
      this.loadingMore = false;
   }

   @Override
   public void onSearchStarted() {
      if (!this.viewCreated) { return; }

      this.showSearching();
      this.resultList.getAdapter()
            .notifyDataSetChanged();
   }


   @Override
   public void onHistoryChanged() {
      if (!this.viewCreated) { return; }
      // requestLayout and invalidate after the data change make the history list measure and draw
      // again.
      this.historyList.getAdapter()
            .notifyDataSetChanged();
      this.historyList.requestLayout();
      this.historyList.invalidate();
   }


   @Override
   public void onSearchFailed() {
      // The failure view holds the retry button wired in setupRetryButton.
      this.loadingIndicator.setVisibility(View.GONE);
      this.failedView.setVisibility(View.VISIBLE);
   }


   private void setupResultList() {
      this.resultList.setLayoutManager(new LinearLayoutManager(this.getContext()));
      ItemListAdapter adapter = new ItemListAdapter(presenter);
      this.resultList.setAdapter(adapter);

      this.resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // count is the total number of items and last is the last visible position. For 20
            // items with position 15 visible, 20 <= 15 + 5 holds and a page is requested; at
            // position 14, 20 > 19 and nothing happens.
            int count = SearchFragment.this.resultList.getLayoutManager().getItemCount();
            int last = ((LinearLayoutManager) SearchFragment.this.resultList.getLayoutManager()).findLastVisibleItemPosition();
            if (SearchFragment.this.loadingMore) { return; }

            // A page is requested only within five items of the end and when presenter.isLoading()
            // returns true; loadingMore then blocks repeats until a result callback clears it.
            if (count <= last + /*threshold*/5 && SearchFragment.this.presenter.isLoading()) {
               SearchFragment.this.loadingMore = true;
               SearchFragment.this.presenter.loadMore();
            }
         }
      });
      // 86 dp is converted to pixels for the screen density and passed as the decoration's
      // spacing, with 0 as its other argument.
      Integer spacing = AppUtil.dpToPx(86, getContext());
      this.resultList.addItemDecoration(new SpacingItemDecoration(this.getContext(), spacing, 0));
   }


   @Override
   public void onResultsUpdated() {
      // This checks resultList for null rather than viewCreated, so it acts at any time after the
      // first bindViews.
      if (null != this.resultList) {
         this.resultList.getAdapter().notifyDataSetChanged();
      }
   }


   /**
    * searchTextView is the SearchView's inner text field, found by the support library's
    * search_src_text id; every other widget comes from the activity.
    */
   private void bindViews() {
      Activity activity = this.getActivity();

      historyList = activity.findViewById(R.id.search_activity_history);
      resultList = activity.findViewById(R.id.search_activity_result);
      searchView = activity.findViewById(R.id.search_activity_search_view);

      bottomNav = activity.findViewById(R.id.search_activity_bottom_nav);
      loadingIndicator = activity.findViewById(R.id.search_activity_loading_indicator);
      searchTextView = searchView.findViewById(R.id.search_src_text);
      emptyResultIndicator = activity.findViewById(R.id.activity_search_no_result_indicator);
      failedView = activity.findViewById(R.id.activity_search_failed);
      retryButton = activity.findViewById(R.id.activity_search_retry);
   }


   enum SearchState {STARTED(0), SEARCHING(1), SEARCH_COMPLETE(2);

      private int value;


      SearchState(int val) {
         this.value = val;
      }
   }

   /**
    * Adapter with an extra clear-all row at position 0, so rows 1..n show history entries 0..n-1.
    * For example, 3 entries give 4 rows, and row 2 shows entry 1.
    */
   public class SearchHistoryAdapter extends RecyclerView.Adapter {


      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // View type 0 is the clear-all header; any other type is a history row.
         if (viewType != 0) {
            View view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.search_history_list_item, parent, false);
            return new SearchHistoryViewHolder(view);
         } else {
            View view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.search_history_clear_all_item, parent, false);
            return new ClearAllViewHolder(view);
         }
      }


      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The header row has nothing to bind.
         if (getItemViewType(position) == 0) { return; }
         SearchHistoryViewHolder viewHolder = (SearchHistoryViewHolder) holder;
         int index = this.toHistoryIndex(position);
         SearchHistoryEntry entry = SearchFragment.this.presenter.getHistoryItem(index);
         viewHolder.bind(entry);
      }


      @Override
      public int getItemCount() {
         return SearchFragment.this.presenter.getHistoryCount() + 1;
      }


      /**
       * Removes the one-row header offset, so row 1 maps to entry 0.
       */
      private int toHistoryIndex(int position) {
         return position - 1;
      }


      @Override
      public int getItemViewType(int position) {
         return position > 0 ? 1 : 0;
      }

      private class ClearAllViewHolder extends RecyclerView.ViewHolder {
         ImageView clearAllButton;

         ClearAllViewHolder(View itemView) {
            super(itemView);
            this.clearAllButton = itemView.findViewById(R.id.search_history_list_clear_all);
            this.clearAllButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  DialogFactory.ConfirmDialogBuilder dialogBuilder = new DialogFactory.ConfirmDialogBuilder(v.getContext());
                  dialogBuilder.setTitle(R.string.clear_all_search_history_title);
                  dialogBuilder.setMessage(R.string.clear_all_history_content);
                  // Only confirming clears the history; the cancel button has no listener and just
                  // closes the dialog. Nothing here refreshes the list afterwards.
                  dialogBuilder.setPositiveButton(R.string.clear_all_history_ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        SearchFragment.this.presenter.clearHistory();
                     }
                  });
                  dialogBuilder.setNegativeButton(R.string.clear_all_history_cancel, null);
                  dialogBuilder.show();
               }
            });
         }
      }

      class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

         View itemView;
         TextView titleView;
         ImageView deleteButton;


         public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.search_history_list_title);
            this.deleteButton = itemView.findViewById(R.id.search_history_list_delete);
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // getAdapterPosition is read at click time, so the index is still right after
                  // rows above this one have been removed.
                  int index = SearchHistoryAdapter.this.toHistoryIndex(SearchHistoryViewHolder.this.getAdapterPosition());
                  SearchFragment.this.presenter.deleteHistoryItem(index);
               }
            });
            this.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  int index = SearchHistoryAdapter.this.toHistoryIndex(SearchHistoryViewHolder.this.getAdapterPosition());
                  SearchHistoryEntry entry = SearchFragment.this.presenter.getHistoryItem(index);
                  // The chosen entry is written into the text field so the field shows the query
                  // that is being submitted.
                  SearchFragment.this.searchTextView.setText(entry.content);
                  SearchFragment.this.presenter.submitSearch(entry.content);
               }
            });
         }


         public void bind(SearchHistoryEntry entry) {
            this.titleView.setText(entry.content);
         }

      }
   }
}
