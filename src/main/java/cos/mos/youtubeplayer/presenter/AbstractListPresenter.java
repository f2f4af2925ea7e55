/*
 * Shared presenter logic for a list of videos shown in PlayVideoActivity, where subclasses supply
 * the videos through getVideos and getItem and are told through notifyDataChanged when the
 * favourite set changes. init starts two reads from the local database: the list of playlists and
 * the set of favourite video ids. These are cached in fields that are null until the reads
 * complete. User actions (toggling a favourite, creating a playlist, adding to a playlist) write
 * to the database on the io scheduler, then report back with toasts on the main thread and reload
 * the affected cache. Every subscription made here is passed to addDisposable.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.Category;
import cos.mos.youtubeplayer.cache.PlaylistRepository;
import cos.mos.youtubeplayer.cache.VideoItem;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.ItemListCallbacks;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Implements the per-item callbacks of a video list by index; each callback resolves the index
 * through getItem before acting.
 */
public abstract class AbstractListPresenter implements ItemListCallbacks {
    /**
     * Cached local playlists; stays null until loadLocalPlaylists delivers its first result, so
     * getPlaylists can return null early on.
     */
    private List<Category> playlists;
    /**
     * Ids of favourite videos; while null, isFavorite answers false for every item and
     * toggleFavorite fails with the error toast.
     */
    private HashSet<String> favoriteVideoIds;
    /**
     * Used as the Context for toasts and strings, and as the target for playback requests.
     */
    private final PlayVideoActivity activity;

    AbstractListPresenter(PlayVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Both loads run asynchronously, so right after init the playlists and favourites fields are
     * usually still null.
     */
    void init(){
        loadLocalPlaylists();
        loadFavorites();
    }

    /**
     * Loads the local playlists from the DB.
     */
    void loadLocalPlaylists() {
        // The query subscribes on io and its result is observed on the main thread, so playlists
        // is only assigned on the main thread.
        Disposable disposable = AppDatabase.getInstance()
                .getVideoCacheDao()
                .getAllPlaylists()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<Category>>() {
                            @Override
                            public void accept(List<Category> categories) throws Exception {
                                playlists = categories;
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors are only logged; playlists keeps its previous value,
                                // which is null if no load ever succeeded.
                                Log.d("ListVideoPresenterImpl","Error occurred while fetching local playlist",throwable);
                            }
                        }
                );

        addDisposable(disposable);
    }

    /**
     * Add/Remove from favourite.
     *
     * @param index The Item index.
     */
    @Override
    public void toggleFavorite(int index) {
        // A null item, which the subclass returns for an out-of-range index, ends the call with no
        // analytics event and no database write.
        final VideoItem videoItem = getItem(index);

        if (videoItem == null) {
            return;
        }

        // Analytics
        AnalyticsTracker.logGroupItem("Youtube_Video", "AddToFavorite");

        // The add-or-remove decision and the database write both run inside this Single on the io
        // scheduler.
        Disposable disposable =
                Single.create(
                        new SingleOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                                boolean isDelete;
                                // Without the favourite set loaded there is no way to tell whether
                                // to add or remove, so the Single fails and the failure toast is
                                // shown.
                                if (favoriteVideoIds == null) {
                                    e.onError(new RuntimeException());
                                    return;
                                }

                                // Favourites are toggled in playlist id 0L. The emitted value is
                                // true after an add and false after a removal, and the subscriber
                                // reads it as isAdded.
                                if (favoriteVideoIds.contains(videoItem.videoId)) {
                                    AppDatabase.getInstance()
                                            .getVideoCacheDao()
                                            .removeVideoFromPlaylist(0L, videoItem.videoId);

                                    isDelete = false;
                                } else {
                                    AppDatabase.getInstance()
                                            .getVideoCacheDao()
                                            .addVideoToPlaylist(0L, videoItem.videoId);

                                    isDelete = true;
                                }

                                e.onSuccess(isDelete);
                            }
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean isAdded) throws Exception {
                                        // Example: if the video id is already in the set, it is
                                        // removed, false is emitted, and the delete toast names
                                        // the video title.
                                        if (isAdded) {
                                            Toast.makeText(activity, R.string.add_to_favorite_successful,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            String hint = activity.getString(
                                                    R.string.delete_from_favorite_successful,
                                                    videoItem.title
                                            );
                                            Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
                                        }

                                        // Instead of editing the set locally, it is re-read from
                                        // the database, and loadFavorites then calls
                                        // notifyDataChanged so the list redraws its favourite
                                        // marks.
                                        loadFavorites();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Log.d("ListVideoPresenterImpl","Error occured while add video into favorite",throwable);
                                        Toast.makeText(activity, R.string.add_to_favorite_failed_hint,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );

        addDisposable(disposable);
    }

    /**
     * Returns the full list that playItem hands to the activity, so playback can continue through
     * the rest of the list.
     */
    abstract List<VideoItem> getVideos();
    /**
     * Fetch the list of favorite videos(Starred videos)
     */
    void loadFavorites() {
        // Each result replaces the set with a new HashSet built on the main thread; duplicate ids
        // in the result collapse into one entry.
        Disposable disposable =
                AppDatabase.getInstance()
                        .getVideoCacheDao()
                        .getFavoriteVideoIds()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<List<String>>() {
                                    @Override
                                    public void accept(List<String> strings) throws Exception {
                                        favoriteVideoIds = new HashSet<>(strings);

                                        // Called after every successful reload, including the one
                                        // triggered by toggleFavorite.
                                        notifyDataChanged();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // On failure the previous set, or null, is kept.
                                        Log.d("ListVideoPresenterImpl","Error occured while fetching favorite list.",throwable);
                                    }
                                }
                        );

        addDisposable(disposable);
    }


    /**
     * Subclasses refresh their view here once the favourite set has changed.
     */
    abstract void notifyDataChanged();

    /**
     * Find if the video is added to favorite list.
     *
     * @param index The Video Index.
     *
     * @return True if video is in favorite list.
     */
    @Override
    public boolean isFavorite(int index) {
        // Returns false both for an out-of-range index and while favourites have not loaded yet.
        VideoItem video = getItem(index);

        return video != null && favoriteVideoIds != null
                && favoriteVideoIds.contains(video.videoId);
    }

    /**
     * Add the item to the next video Queue.
     *
     * @param index The Item index.
     */
    @Override
    public void playNext(int index) {
        // The analytics event is logged before the item is handed to the activity's play queue.
        AnalyticsTracker.logGroupItem("Youtube_Video", "Next");

        activity.playNext(getItem(index));
    }

    @Override
    public void playItem(int index){
        // Both the index and the whole list are passed, so the activity starts at the chosen item
        // within the list.
        activity.playVideoList(index,getVideos());
    }

    /**
     * Share video link.
     *
     * @param index The Video Index.
     */
    @Override
    public void shareItem(int index) {
        // An out-of-range index shares nothing.
        VideoItem videoItem = getItem(index);

        if (videoItem == null) {
            return;
        }

        // The share text is the share_video_text format filled with the title first and the video
        // id second.
        Intent shareIntent = new Intent();

        // set action
        shareIntent.setAction(Intent.ACTION_SEND);

        //set message
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                String.format(activity.getResources().getString(R.string.share_video_text),
                        videoItem.title, videoItem.videoId));

        //set type
        shareIntent.setType("text/plain");

        String shareTitle = activity.getResources().getString(R.string.share_with);
        // A chooser wraps the intent so the user picks the target app, titled with share_with.
        activity.startActivity(Intent.createChooser(shareIntent, shareTitle));
    }

    //===
    // Playlist
    @Override
    public void createPlaylist(String title, int index) {
        // Check if video is null or not.
        final VideoItem videoItem = getItem(index);
        if (videoItem == null) {
            return;
        }

        // getPlaylistByTitle yields a Category, and flatMap then adds this one video to it.
        // subscribeOn covers the whole chain, so both steps run on io.
        Disposable disposable = PlaylistRepository.getPlaylistByTitle(title)
                .flatMap(
                        new Function<Category, SingleSource<Category>>() {
                            @Override
                            public SingleSource<Category> apply(Category category) throws Exception {
                                return PlaylistRepository
                                        .addVideosToPlaylist(
                                                category,
                                                Arrays.asList(videoItem.videoId)
                                        );
                            }
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Category>() {
                            @Override
                            public void accept(Category category) throws Exception {
                                AnalyticsTracker.logGroupItem("Youtube_Video",
                                        "AddToPlaylistComplete");

                                String success_hint = activity.getString(
                                        R.string.add_to_playlist_successful_hint,
                                        videoItem.title, category.name
                                );

                                // After the toast, loadLocalPlaylists refreshes the cache so the
                                // new playlist shows up in getPlaylists.
                                Toast.makeText(activity, success_hint, Toast.LENGTH_SHORT).show();

                                // Reload playlist names.
                                loadLocalPlaylists();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // An EmptyResultSetException from anywhere in the chain gets the
                                // name-exists hint; any other error gets the generic
                                // add-to-playlist failure hint.
                                if (throwable instanceof android.arch.persistence.room.EmptyResultSetException) {
                                    Toast.makeText(activity,
                                            R.string.playlist_name_existed_hint,
                                            Toast.LENGTH_SHORT
                                    ).show();
                                } else {
                                    Toast.makeText(activity, R.string.add_playlist_failed_hint,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );

        addDisposable(disposable);
    }

    @Override
    public List<Category> getPlaylists() {
        // Returns the live cached list, or null if it has not loaded.
        return playlists;
    }

    @Override
    public void addItemToPlaylist(int playlist_position, int video_position) {
        // Get Playlist
        Category playlist = playlists.get(playlist_position);
        // Get Video
        final VideoItem videoItem = getItem(video_position);
        // A null playlist entry or an out-of-range video ends the call without writing anything.
        if (playlist == null || videoItem == null) {
            return;
        }

        //Add to the playlist
        Disposable disposable =
                PlaylistRepository.addVideosToPlaylist(playlist, Arrays.asList(videoItem.videoId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<Category>() {
                                    @Override
                                    public void accept(Category category) throws Exception {
                                        //Log for analytics
                                        AnalyticsTracker
                                                .logGroupItem("Youtube_Video",
                                                        "AddToPlaylistComplete");

                                        // display success hint when adding the video to playlist.
                                        String hint = activity.getString(
                                                R.string.add_to_playlist_successful_hint,
                                                videoItem.title, playlist.name
                                        );
                                        // The hint names the video and the playlist chosen by the
                                        // user, read from the captured playlist rather than the
                                        // emitted category.
                                        Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // The error is logged and the generic failure toast is
                                        // shown; nothing is retried.
                                        Log.d("LocalPlaylistHelper",
                                                "Error occured while insert video into local playlist",
                                                throwable);
                                        Toast.makeText(activity, R.string.add_playlist_failed_hint,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );

        addDisposable(disposable);
    }

    /**
     * Every subscription in this class passes through here. The body ignores it, so subclasses
     * override this method to keep the subscriptions.
     */
    void addDisposable(Disposable disposable) {
    }

}
