/*
 * Presents the user's playlist categories and their video counts to a track list view, and runs
 * rename, delete and create operations against the local video cache database. Each database call
 * runs on the io scheduler and reports back on the Android main thread, where the shared fields
 * are read and written. The category list is loaded on construction and reloaded after every
 * successful change, and the view is then told through onDataChanged. Categories with id 0 and 1
 * are kept aside as the favorite and recently played lists, and user playlists are read starting
 * at the third entry of the loaded list. Every subscription is registered in disposables, which
 * dispose clears.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.Category;
import cos.mos.youtubeplayer.cache.PlaylistRepository;
import cos.mos.youtubeplayer.cache.VideoCacheDao.CategoryCount;
import cos.mos.youtubeplayer.contract.TrackContract;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.CompositeDisposable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlaylistPresenter implements TrackContract.TrackView {
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set from the loaded list when an entry with category id 1 is found; it stays null until the
     * first load arrives, and the count getter treats null as zero.
     */
    private CategoryCount recentPlaylist;
    /**
     * Set the same way for the entry with id 0; it also supplies the name passed along when
     * favorites are opened.
     */
    private CategoryCount favoritePlaylist;

    private final Context context;

    /**
     * Callback target that is told when data changes and is asked to open the recent or playlist
     * item screens.
     */
    private final TrackContract.TrackListener view;

    PlaylistPresenter(TrackContract.TrackListener view, Context context) {
        this.view = view;
        this.context = context;

        // Loading starts here, so counts read before the first result arrives report zero.
        loadPlaylists();
    }

    /**
     * Full result of the last category count query, in the order the DAO returned it, with the
     * favorites and recent entries included; null until the first result.
     */
    private List<CategoryCount> playlists;

    /**
     * Subscribes to the category counts on the io scheduler. The main-thread consumer replaces
     * playlists, picks out ids 0 and 1, and notifies the view. Errors are only logged, so the
     * previous list stays in place. Each call adds another subscription to disposables.
     */
    void loadPlaylists() {
        Disposable d = AppDatabase.getInstance()
                .getVideoCacheDao()
                .getCategoryCounts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CategoryCount>>() {
                    @Override
                    public void accept(List<CategoryCount> categoryCounts) throws Exception {
                        playlists = categoryCounts;
                        for (CategoryCount item : playlists) {
                            // The id is a boxed value read through longValue, so it must be
                            // non-null for every loaded category.
                            if (item.category.id.longValue() == 0L) {
                                favoritePlaylist = item;
                            }
                            if (item.category.id.longValue() == 1L) {
                                recentPlaylist = item;
                            }
                        }
                        // Fires after both special entries have been picked, so the view reads
                        // counts that match the new list.
                        view.onDataChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("PlaylistPresenter", "Load playlists error", throwable);
                    }
                });
        disposables.add(d);
    }

    @Override
    public int getRecentlyPlayedCount() {
        return recentPlaylist == null ? 0 : recentPlaylist.count;
    }


    @Override
    public int getFavoriteCount() {
        return favoritePlaylist == null ? 0 : favoritePlaylist.count;
    }


    @Override
    public int getPlaylistCount() {
        // The first two entries are left out of the playlist count: a loaded list of 5 categories
        // gives 3 playlists.
        return playlists == null ? 0 : playlists.size() - 2;
    }

    /**
     * Maps a playlist position into the loaded list by skipping the first two entries, so position
     * 0 reads index 2. A position past the end yields null instead of throwing.
     */
    @Override
    public CategoryCount getPlaylist(int position) {
        try {
            return playlists.get(position + 2);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Builds a new Category that carries only the new name and the id of the playlist at position,
     * then writes it with updateCategory on the io scheduler. The position must resolve to a
     * loaded playlist, because its category is read before the write. On success a toast is shown
     * and the list is reloaded; on failure the error is logged and a long toast is shown.
     */
    @Override
    public void renamePlaylist(final int position, final String name) {
        final Category category = new Category();
        category.name = name;
        category.id = getPlaylist(position).category.id;

        Disposable d = Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                AppDatabase.getInstance().getVideoCacheDao().updateCategory(category);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Toast.makeText(context, R.string.rename_playlist_successful_hint, Toast.LENGTH_SHORT).show();
                        loadPlaylists();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("PlaylistPresenter", "Rename playlist error", throwable);
                        Toast.makeText(context, R.string.rename_playlist_failed_hint, Toast.LENGTH_LONG).show();
                    }
                });
        disposables.add(d);
    }

    /**
     * Deletes the category at position through the DAO. The position is resolved inside the io
     * task when it is subscribed, against whatever list is loaded at that moment. Success reloads
     * the list so positions match the database again.
     */
    @Override
    public void deletePlaylist(final int position) {
        Disposable d = Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                AppDatabase.getInstance().getVideoCacheDao().deletePlaylist(getPlaylist(position).category);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Toast.makeText(context, R.string.delete_playlist_successful_hint, Toast.LENGTH_SHORT).show();
                        loadPlaylists();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(context, R.string.delete_playlist_failed_hint, Toast.LENGTH_SHORT).show();
                        Log.d("PlaylistPresenter", "Delete playlist Error", throwable);
                    }
                });
        disposables.add(d);
    }

    @Override
    public void openRecentlyPlayed() {
        // Logs the group item event before asking the view to open the recently played screen.
        AnalyticsTracker.logGroupItem("Youtube_Playlist", "Recent");
        view.openRecentActivity();
    }

    @Override
    public void openFavorites() {
        AnalyticsTracker.logGroupItem("Youtube_Playlist", "Favorite");
        // Favorites open with the fixed id 0, a localized title, and the favorites entry's name,
        // or null if that entry has not been loaded yet.
        NewPlaylistItemActivity.PlaylistItemInfo playlistItemInfo = new NewPlaylistItemActivity.PlaylistItemInfo(0L, context.getString(R.string.favorite_playlist_name), favoritePlaylist == null ? null : favoritePlaylist.name);
        view.openPlaylistItem(playlistItemInfo);
    }

    @Override
    public void openPlaylist(int position) {
        // The category's own name becomes the title and the count entry's name is passed as the
        // third value; the position is resolved twice against the current list.
        Category category = getPlaylist(position).category;
        NewPlaylistItemActivity.PlaylistItemInfo playlistItemInfo = new NewPlaylistItemActivity.PlaylistItemInfo(category.id.longValue(), category.name, getPlaylist(position).name);
        view.openPlaylistItem(playlistItemInfo);
    }

    /**
     * Asks the repository for a playlist by the given title on the io scheduler. The emitted
     * category's name fills the success message, and the list is reloaded so the new entry
     * appears.
     */
    @Override
    public void createPlaylist(String playlistName) {
        Disposable d = PlaylistRepository
                .getPlaylistByTitle(playlistName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Category>() {
                    @Override
                    public void accept(final Category category) throws Exception {
                        String message = context.getString(R.string.create_playlist_successful_hint, category.name);
                        AnalyticsTracker.logGroupItem("Youtube_Playlist", "CreatePlaylistComplete");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        loadPlaylists();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("PlaylistPresenter", "Create playlist Error", throwable);
                        // An EmptyResultSetException from Room is shown to the user as a name that
                        // already exists; any other error shows the general add-failed hint.
                        if (throwable instanceof android.arch.persistence.room.EmptyResultSetException) {
                            Toast.makeText(context, R.string.playlist_name_existed_hint, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.add_playlist_failed_hint, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        disposables.add(d);
    }

    @Override
    public void refresh() {
        // Reloads the list without resetting any other state.
        loadPlaylists();
    }

    @Override
    public void dispose() {
        // Every subscription started by this presenter is registered in disposables, and this is
        // the only place that container is cleared.
        disposables.clear();
    }

}
