/*
 * Shows a search box above a list of past searches, and sends queries and history actions to an
 * injected presenter. The presenter calls back onHistoryLoaded when history is ready and
 * openSearchResults to start the results screen. Views are inflated in onCreateView but bound and
 * set up only in onActivityCreated, which then starts loading history. The history adapter reads
 * its count and entries straight from the presenter, so the list shows whatever the presenter
 * holds when it is notified.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.WebViewSearchActivity;
import cos.mos.youtubeplayer.cache.SearchHistoryEntry;
import cos.mos.youtubeplayer.contract.PlaylistEditContract;
import cos.mos.youtubeplayer.utils.Logger;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import javax.inject.Inject;

import dagger.android.support.DaggerFragment;

public class WebViewSearchFragment extends DaggerFragment implements PlaylistEditContract.PlaylistEditListener {


   /**
    * Filled by the members injector when DaggerFragment injects during attach, so it is available
    * from onCreate onward.
    */
   @Inject
   PlaylistEditContract.PlaylistEditView presenter;
   private InputMethodManager inputMethodManager;
   private RecyclerView       historyList;
   private SearchView         searchView;
   private View               backButton;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Used only to hide the soft keyboard when the back button is pressed.
      this.inputMethodManager = (InputMethodManager) this.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
   }


   @Override
   public View onCreateView(LayoutInflater inflater,
         ViewGroup container,
         Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_web_view_search,
            container,
            false);
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // getView is non-null here because onCreateView has returned. Setup must follow binding, and
      // loadHistory comes last so the adapter already exists when onHistoryLoaded arrives.
      this.bindViews();
      this.setupSearchView();
      this.setupBackButton();
      this.setupHistoryList();
      this.presenter.loadHistory();
   }

   private void setupBackButton() {
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // The keyboard is hidden and focus cleared before popping, so the keyboard does not
            // stay open over the previous screen.
            if (null != WebViewSearchFragment.this.searchView) {
               if (null != WebViewSearchFragment.this.inputMethodManager) {
                  WebViewSearchFragment.this.inputMethodManager.hideSoftInputFromWindow(WebViewSearchFragment.this.searchView.getWindowToken(),
                        0);
               }
               WebViewSearchFragment.this.searchView.clearFocus();
            }
            WebViewSearchFragment.this.getFragmentManager()
                  .popBackStack();
         }
      });
   }

   private void setupHistoryList() {
      this.historyList.setAdapter(new WebHistoryAdapter());
      this.historyList.setLayoutManager(new LinearLayoutManager(this.getContext()));
      // 16 dp is converted to pixels for the screen density and used for both spacing arguments.
      int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            16,
            this.getResources()
                  .getDisplayMetrics());
      this.historyList.addItemDecoration(new SpacingItemDecoration(this.getContext(),
            padding,
            padding));
   }


   private void setupSearchView() {
      // Together these keep the search field expanded and editable instead of collapsed to an
      // icon.
      this.searchView.setIconified(false);
      this.searchView.setIconifiedByDefault(false);

      this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextSubmit(String query) {
            WebViewSearchFragment.this.onQuerySubmitted(query);
            // Returning true marks the submit as handled, so the SearchView does not run its
            // default search action.
            return true;
         }


         @Override
         public boolean onQueryTextChange(String newText) {
            return false;
         }
      });

      // Hide the magnifier icon and tint the close button
      ImageView searchIcon = this.searchView.findViewById(R.id.search_mag_icon);
      searchIcon.setImageDrawable(null);

      ImageView clearIcon = this.searchView.findViewById(R.id.search_close_btn);
      Drawable icon = ContextCompat.getDrawable(this.getContext(),
            R.drawable.ic_search_cancel);
      // mutate gives this drawable its own state, so the color filter does not tint other users of
      // the same resource.
      icon.mutate();
      // SRC_IN keeps the icon's shape and fills it with the close-button color.
      icon.setColorFilter(ContextCompat.getColor(this.getContext(),
            R.color.colorSearchCloseButton),
            PorterDuff.Mode.SRC_IN);
      clearIcon.setImageDrawable(icon);
   }


   private void onQuerySubmitted(String query) {
      // The query is logged under the "Search" tag before it is handed to the presenter.
      Logger.log("Search",
            "On Submit " + query);
      this.presenter.search(query);
   }


   private void bindViews() {
      this.searchView = getView().findViewById(R.id.fragment_web_view_search_search_view);
      this.historyList = getView().findViewById(R.id.fragment_web_view_search_recycler_view);
      this.backButton = getView().findViewById(R.id.fragment_web_view_search_back);
   }


   @Override
   public void openSearchResults(String query, String url) {
      Intent intent = new Intent(this.getActivity(),
            WebViewSearchActivity.class);
      intent.putExtra("query",
            query);
      intent.putExtra("url",
            url);
      this.getActivity()
            .startActivity(intent);
   }


   @Override
   public void onHistoryLoaded() {
      // Rebinds every row from the presenter's current history.
      this.historyList.getAdapter()
            .notifyDataSetChanged();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }


   /**
    * One row for each presenter history entry with no header, so adapter position and history
    * index are the same.
    */
   class WebHistoryAdapter extends RecyclerView.Adapter {

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         this.bindHolder((WebHistoryViewHolder) holder,
               position);
      }


      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return this.inflateHolder(parent,
               viewType);
      }


      public WebHistoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
         View pin_view = LayoutInflater.from(parent.getContext())
               .inflate(R.layout.fragment_web_view_search_history_entries,
                     parent,
                     false);
         return new WebHistoryViewHolder(pin_view);
      }


      public void bindHolder(WebHistoryViewHolder holder, int position) {

         SearchHistoryEntry entry = WebViewSearchFragment.this.presenter.getHistoryItem(position);
         holder.bind(entry);
      }


      @Override
      public int getItemCount() {
         return WebViewSearchFragment.this.presenter.getHistoryCount();
      }

      class WebHistoryViewHolder extends RecyclerView.ViewHolder {

         private final TextView nameView;
         private final View     deleteButton;


         public WebHistoryViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.fragment_web_view_history_entries_name);
            this.deleteButton = view.findViewById(R.id.fragment_web_view_history_entries_delete);

            view.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // The row's current adapter position is passed as the history index.
                  WebViewSearchFragment.this.presenter.searchFromHistory(WebHistoryViewHolder.this.getAdapterPosition());
               }
            });
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // The delete control passes its position to presenter.refreshHistoryItem.
                  WebViewSearchFragment.this.presenter.refreshHistoryItem(WebHistoryViewHolder.this.getAdapterPosition());
               }
            });
         }


         public void bind(SearchHistoryEntry entry) {
            this.nameView.setText(entry.content);
         }

      }
   }


}
