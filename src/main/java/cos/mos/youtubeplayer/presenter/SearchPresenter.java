/*
 * Runs paged video searches and keeps a search history, feeding results and history changes to a
 * VideoSearchPresenter. History reads and writes run as AsyncTasks on one shared single-thread
 * executor, so they execute in the order they were submitted, and each task reloads history before
 * the view is notified on the main thread. Searches go through VideoCache on the io scheduler,
 * append each page to results and keep the token for the next page. The loading flag lets only one
 * page request run at a time.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.SearchHistoryDao;
import cos.mos.youtubeplayer.cache.SearchHistoryEntry;
import cos.mos.youtubeplayer.cache.VideoCache;
import cos.mos.youtubeplayer.cache.VideoItem;
import cos.mos.youtubeplayer.contract.VideoSearchContract.VideoSearchPresenter;
import cos.mos.youtubeplayer.contract.VideoSearchContract.VideoSearchView;
import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SearchPresenter extends AbstractListPresenter implements VideoSearchView {
    String query;

    String nextPageToken;

    /**
     * Static, so history tasks from all instances queue on the same thread.
     */
    static Executor executor = Executors.newSingleThreadExecutor();

    private ArrayList<VideoItem> results = new ArrayList<>();

    private boolean loading = false;

    /**
     * Each history task replaces this list from the executor's thread; the view is told only
     * afterwards, from onPostExecute.
     */
    List<SearchHistoryEntry> history = new ArrayList<>();

    VideoSearchPresenter view;

    Context context;

    public SearchPresenter(VideoSearchPresenter view, PlayVideoActivity activity) {
        super(activity);
        this.view = view;
        this.context = activity;

        // The initial history load is queued before init runs, and the view is notified once it
        // finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... data) {
                history = AppDatabase.getInstance().getSearchHistoryDao().getRecent();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoaded(result);
            }

            protected void onLoaded(Void result) {
                SearchPresenter.this.view.onHistoryChanged();
            }
        }.executeOnExecutor(executor);

        init();
    }

    public void attachView() {
        view.setPresenter(this);
    }

    @Override
    public int getHistoryCount() {
        return history.size();
    }

    /**
     * While a page request is running, the new query is dropped but true is still returned.
     * Otherwise the query is stored and saved to history with the current time in milliseconds,
     * and the history is trimmed and reloaded in the background. Paging state is reset before the
     * first page is requested.
     */
    @Override
    public boolean submitSearch(String query) {
        if (loading) {
            return true;
        }
        this.query = query;

        final SearchHistoryEntry entry = new SearchHistoryEntry(query, System.currentTimeMillis());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... data) {
                AppDatabase.getInstance().getSearchHistoryDao().insert(entry);
                AppDatabase.getInstance().getSearchHistoryDao().trimToLimit();

                history = AppDatabase.getInstance().getSearchHistoryDao().getRecent();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoaded(result);
            }

            protected void onLoaded(Void result) {
                view.onHistoryChanged();
            }
        }.executeOnExecutor(executor);

        nextPageToken = null;
        // Clearing here makes the first page replace the old results instead of adding to them.
        results.clear();

        view.onSearchStarted();
        searchVideos(query, null);

        return true;
    }

    @Override
    public SearchHistoryEntry getHistoryItem(int position) {
        try {
            return history.get(position);
        } catch (IndexOutOfBoundsException iob) {
            return null;
        }
    }

    /**
     * The entry is looked up on the calling thread; an unknown position does nothing.
     */
    @Override
    public void deleteHistoryItem(final int position) {
        final SearchHistoryEntry entry = getHistoryItem(position);
        if (entry == null) {
            return;
        }
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... progress) {
                SearchHistoryDao dao = AppDatabase.getInstance().getSearchHistoryDao();
                dao.delete(entry);
                history = dao.getRecent();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoaded(result);
            }

            protected void onLoaded(Void result) {
                view.onHistoryChanged();
            }
        }.executeOnExecutor(executor);
    }

    @Override
    public void clearHistory() {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... progress) {
                AppDatabase.getInstance().getSearchHistoryDao().clearAll();
                // History is set to a new empty list instead of being read back.
                history = new ArrayList<>();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoaded(result);
            }

            protected void onLoaded(Void result) {
                view.onHistoryChanged();
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Submits the last query again, which also records it in history again; before any search this
     * does nothing.
     */
    @Override
    public void retrySearch() {
        if (query != null) {
            submitSearch(query);
        }
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public boolean isLoading() {
        // Reports true whenever a next-page token is held, whatever the loading flag says.
        return nextPageToken != null;
    }

    /**
     * Requests the page for the stored token. If no token is held, the request is made with null
     * and reported as a fresh result set.
     */
    @Override
    public void loadMore() {
        searchVideos(query, nextPageToken);
    }

    /**
     * Skips the call while another request is running, and fetches with the query field. On
     * success the page is appended and its key becomes the next token; a null pageToken marks the
     * first page, which reports onSearchResults, while later pages report onMoreResults. Errors on
     * the first page go to onSearchFailed and later ones only show a toast; both paths clear
     * loading so a retry can start.
     */
    private void searchVideos(String query, final String pageToken) {
        if (loading) {
            return;
        }
        loading = true;

        VideoCache.fetchPlaylistPage(this.query, pageToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AbstractMap.SimpleEntry<String, List<VideoItem>>>() {
                    @Override
                    public void accept(AbstractMap.SimpleEntry<String, List<VideoItem>> result) throws Exception {
                        results.addAll(result.getValue());
                        nextPageToken = result.getKey();
                        if (pageToken == null) {
                            view.onSearchResults();
                        } else {
                            view.onMoreResults();
                        }
                        loading = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (pageToken == null) {
                            view.onSearchFailed();
                        } else {
                            Toast.makeText(context, R.string.search_loading_failed_hint, Toast.LENGTH_SHORT).show();
                        }
                        loading = false;

                        Log.d("SearchPresenter", "Error occured while searching: ", throwable);
                    }
                });
    }

    /**
     * Returns null instead of throwing for a position outside results.
     */
    @Override
    public VideoItem getItem(int position) {
        try {
            return results.get(position);
        } catch (IndexOutOfBoundsException iob) {
            return null;
        }
    }

    @Override
    List<VideoItem> getVideos() {
        return results;
    }

    @Override
    void notifyDataChanged() {
        view.onResultsUpdated();
    }

    /**
     * Search results are not deletable, so this does nothing.
     */
    @Override
    public void deleteItem(int position) {
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean hasMore() {
        // Always false; further pages are tracked through nextPageToken.
        return false;
    }

}
