/*
 * Presents the videos of one playlist, either read from the local database or fetched page by page
 * from YouTube, and drives the list view through MusicListContract. bindArguments reads a
 * PlaybackItem from the arguments and picks a path. A cached playlist loads in one go through
 * loadLocalPlaylist. For a remote one, loadRemotePlaylist fetches the playlist header, then
 * loadRemoteVideos fetches pages, and loadPlaylistIds checks which of those videos are already
 * saved in a local playlist with the same name. That check drives addAllToPlaylist, which either
 * saves every video or deletes the saved copy. The loading flag keeps a second load from starting
 * while one is running. Every subscription goes into one CompositeDisposable that clearDisposables
 * clears.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.Category;
import cos.mos.youtubeplayer.cache.PlaylistRepository;
import cos.mos.youtubeplayer.cache.PlaylistVideoHelper;
import cos.mos.youtubeplayer.cache.RemotePlaylist;
import cos.mos.youtubeplayer.cache.RemotePlaylistFetcher;
import cos.mos.youtubeplayer.cache.RemotePlaylistPage;
import cos.mos.youtubeplayer.cache.VideoItem;
import cos.mos.youtubeplayer.contract.MusicListContract;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.CompositeDisposable;
import cos.mos.youtubeplayer.utils.PlaybackItem;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

/**
 * Presenter for the videos of a YouTube or local playlist.
 */

public class ListItemPresenterImpl extends AbstractListPresenter implements MusicListContract.MusicListView {

    //Data holding variables.
    private ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Also used as the lookup key for the same-named local playlist in loadPlaylistIds and
     * addAllToPlaylist.
     */
    private String playlistName;
    private String ownerName;
    private String playlistKey; //Youtube playlist id (if not for local playlist)
    private String nextPageToken; //If exists, means more videos exists in YouTube plalists
    private long localPlaylistId; //Local playlist id (if not youtube playlist)
    /**
     * For remote lists this is the header's video total; for local lists it is the loaded size,
     * decremented on each delete.
     */
    private int totalCount = 0;
    private int thumbnailRes;

    private List<String> selectedIds = new ArrayList<>();

    //List type variables
    private int listType;// Local and Youtube playlist type
    /**
     * Set from isCached; it gates deleteItem, loadMore and isLoading.
     */
    private boolean editable; // True for a local playlist
    /**
     * Set to true when a load starts and back to false in both its success and error callbacks.
     */
    private boolean loading; // List is loading

    /**
     * The view this presenter drives; all UI updates go through it.
     */
    private MusicListContract.MusicListPresenter view;
    private Context context;
    /**
     * Null means no same-named local playlist was found or the lookup failed, and hasUnsavedVideos
     * then reports true.
     */
    private HashSet<String> playlistVideoIds; // Ids of the videos saved in the local playlist of the same name
    /**
     * -1 means no matching local playlist row is known; addAllToPlaylist treats it as "save".
     */
    private Long playlistRowId = -1L;

    //Disposables released by clearDisposables()
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * The base init runs here, so the favourite and playlist loads start at construction, before
     * any arguments are bound.
     */
    @Inject
    ListItemPresenterImpl(MusicListContract.MusicListPresenter view, PlayVideoActivity activity) {
        super(activity);
        this.view = view;
        this.context = activity;
        init();
    }

    /**
     * Routes the base class's subscriptions into the same composite as this class's own.
     */
    @Override
    void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * The members injector calls this after construction, which is when the view receives this
     * presenter.
     */
    @Inject
    public void attach() {
        view.setPresenter(this);
    }

    @Override
    public String getPlaylistName() {
        return playlistName;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    /**
     * @return  True if the playlist is from YouTube.
     */
    public boolean isRemotePlaylist() {
        // listType 0 is set in bindArguments for any source other than LOCAL.
        return listType == 0;
    }

    @Override
    public VideoItem getItem(int position) {
        // Any out-of-range position, negative included, yields null instead of throwing; the base
        // class relies on this null check.
        try {
            return videos.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public void bindArguments(Bundle arguments) {
        // Get the Playback details
        PlaybackItem listInfo = arguments.getParcelable("listInfo");

        // Without listInfo the list falls back to local type with the default thumbnail and no
        // key. Nothing is loaded, so the list stays empty.
        if (listInfo == null) {
            playlistName = "Error";
            listType = 1;
            thumbnailRes = R.drawable.genre_default_thumbnail_large;
            playlistKey = null;
            return;
        }

        //Set the playlist name
        playlistName = listInfo.getThumbnailUrl();

        // Checks if youtube or local playlist
        listType = (listInfo.getSource() == PlaybackItem.Source.LOCAL)
                ? 1 : 0;

        // thumbnail
        if (listType == 1) {
            thumbnailRes = listInfo.getCount();
        } else {
            ownerName = listInfo.getTitle();

        }

        // Decide if the playlist is editable
        editable = listInfo.isCached();

        // Local playlists are loaded from the database
        if (listInfo.isCached()) {
            // A null playlistKey is what refresh uses to choose the local reload. The local id is
            // read from getTimestamp.
            playlistKey = null;
            // Get the local playlist id
            localPlaylistId = listInfo.getTimestamp();

            loadLocalPlaylist(localPlaylistId);
        } else {
            // For remote lists the key comes from getVideoId. The id lookup and the header fetch
            // start together and finish independently.
            playlistKey = listInfo.getVideoId();

            loadPlaylistIds();
            loadRemotePlaylist();
        }

    }

    /**
     * Resets the row id first, so a failed lookup leaves -1. Success and failure both end with
     * updateCreatePlaylistIcon, so the icon always reflects the latest outcome.
     */
    private void loadPlaylistIds() {
        playlistRowId = -1L;

        Disposable disposable = AppDatabase.getInstance().getVideoCacheDao().getPlaylistByName(playlistName)
                .flatMap(
                        new Function<Category, SingleSource<List<String>>>() {
                            @Override
                            public SingleSource<List<String>> apply(Category category) throws Exception {
                                // Assigned on the io thread inside flatMap and read later from
                                // main-thread callers.
                                playlistRowId = category.id;
                                return AppDatabase.getInstance()
                                        .getVideoCacheDao().getVideoIds(category.id);
                            }
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<String>>() {
                            @Override
                            public void accept(List<String> strings) throws Exception {
                                playlistVideoIds = new HashSet<>(strings);
                                view.updateCreatePlaylistIcon();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Clearing the ids on failure makes hasUnsavedVideos report true,
                                // so the next addAllToPlaylist saves instead of deleting.
                                playlistVideoIds = null;
                                view.updateCreatePlaylistIcon();
                            }
                        }
                );

        disposables.add(disposable);
    }

    /**
     * Fetch the youtube playlist.
     */
    private void loadRemotePlaylist() {
        // Fetches the header of the single playlistKey; only the first entry of the result is
        // read.
        Disposable subscription =
                RemotePlaylistFetcher.getPlaylists(Arrays.asList(playlistKey))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<List<RemotePlaylist>>() {
                                    @Override
                                    public void accept(List<RemotePlaylist> playlists) throws Exception {
                                        // The total is narrowed to int with a cast.
                                        totalCount = (int) playlists.get(0).totalVideos;
                                        // Update thumbnail
                                        if (ownerName == null && isRemotePlaylist()) {
                                            // ownerName is only filled here when bindArguments did
                                            // not already set it.
                                            ownerName = playlists.get(0).thumbnailUrl;
                                        }

                                        // fetch videos of the playlist.
                                        loadRemoteVideos(playlistKey, null);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // The loading flag is untouched on this path because
                                        // loadRemoteVideos has not started yet.
                                        Log.d("GetVideoFromPlaylist", "Failure", throwable);
                                        view.showFailed();
                                        view.hideLoading();
                                    }
                                }
                        );

        disposables.add(subscription);
    }

    /**
     * Fetch the local Playlist.
     *
     * @param playlistId The Playlist ID.
     */
    private void loadLocalPlaylist(long playlistId) {
        // Return when the list is already loading
        if (loading) {
            // A refresh that arrives while a load is running is ignored rather than queued.
            return;
        }

        // Set the list to loading state
        loading = true;
        view.showLoading();

        // Disposable
        Disposable subscription =
                PlaylistRepository.getPlaylistVideoDetails(playlistId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<List<VideoItem>>() {
                                    // A local playlist arrives complete, so the list is replaced
                                    // rather than appended, and load-more is switched off.
                                    @Override
                                    public void accept(List<VideoItem> videoItems) throws Exception {
                                        // Clear all the videos
                                        videos.clear();

                                        // update videos lists
                                        videos.addAll(videoItems);

                                        // remove loading state
                                        loading = false;

                                        // totalCount follows the size of the list that was just
                                        // loaded.
                                        totalCount = videos.size();

                                        view.hideLoading();
                                        view.onDataChanged();
                                        view.disableLoadMore();
                                        updateEmptyState();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Log.d("ListItemPresenter","Error occurred while fetching Videos in LocalPlaylist.",throwable);
                                        Toast.makeText(context, R.string.fetch_list_failed_hint, Toast.LENGTH_SHORT).show();
                                        view.showFailed();
                                        view.hideLoading();
                                        // Clearing the flag lets a later refresh retry the load.
                                        loading = false;
                                    }
                                }
                        );

        disposables.add(subscription);
    }

    /**
     * Reload the empty view state in the list.
     */
    private void updateEmptyState() {
        // The no-item view only appears when the list is empty and isLoading is false. For remote
        // lists, isLoading stays true while a next-page token exists.
        if (videos.size() == 0 && !isLoading()) {
            view.showNoItem();
        }
    }

    @Override
    public void sharePlaylist() {
        // The text is the share_text format filled with playlistKey and the app's package name.
        Intent shareIntent = new Intent();

        // set action
        shareIntent.setAction(Intent.ACTION_SEND);

        //set message
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                String.format(context.getResources().getString(R.string.share_text),
                        playlistKey, context.getPackageName()));

        //set type
        shareIntent.setType("text/plain");

        String shareTitle = context.getResources().getString(R.string.share_with);
        context.startActivity(Intent.createChooser(shareIntent, shareTitle));
    }

    @Override
    public void addAllToPlaylist() {
        // analysis
        AnalyticsTracker.logGroupItem("Youtube_Genres", "AddAllToPlaylist");

        // With no videos there is nothing to save, so a toast explains this and no database work
        // starts.
        if (videos.size() == 0) {
            Toast.makeText(context, R.string.add_playlist_no_video_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Save branch: getPlaylistByTitle is tried first, and on error the chain falls back to the
        // existing row found by name. The videos are then added to whichever Category results.
        if (hasUnsavedVideos() || playlistRowId == -1) {
            // Disposable
            Disposable disposable =
                    PlaylistRepository.getPlaylistByTitle(playlistName)
                            .onErrorResumeNext(
                                    AppDatabase.getInstance().getVideoCacheDao().getPlaylistByName(playlistName)
                            )
                            .flatMap(
                                    new Function<Category, SingleSource<Category>>() {
                                        @Override
                                        public SingleSource<Category> apply(Category category) throws Exception {
                                            // Ids are collected in list order on the io thread,
                                            // from the same videos list the main thread mutates.
                                            List<String> ids = new ArrayList<>(videos.size());

                                            if (videos.size() == 0) {
                                                throw new RuntimeException("No videos in playlist.");
                                            }

                                            for (VideoItem videoItem : videos) {
                                                ids.add(videoItem.videoId);
                                            }

                                            return PlaylistRepository.addVideosToPlaylist(category, ids);
                                        }
                                    }
                            )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new Consumer<Category>() {
                                        @Override
                                        public void accept(Category category) throws Exception {
                                            // After saving, loadPlaylistIds refreshes the row id
                                            // and saved ids, so the icon and the next toggle see
                                            // the new state.
                                            String hint = context.getString(
                                                    R.string.add_all_to_playlist_successful_hint, playlistName);
                                            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
                                            loadPlaylistIds();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            Log.d("ListItemPresenter","Error occurred while add videos into playlist.",throwable);
                                            Toast.makeText(context, R.string.add_playlist_failed_hint, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );


            disposables.add(disposable);

        } else {
            // Delete branch: the playlist is deleted through a Category built from only the known
            // row id and the name.
            Disposable disposable =
                    Completable.create(
                            new CompletableOnSubscribe() {
                                @Override
                                public void subscribe(CompletableEmitter e) throws Exception {
                                    Category category = new Category();
                                    category.id = playlistRowId;
                                    category.name = playlistName;

                                    AppDatabase.getInstance()
                                            .getVideoCacheDao().deletePlaylist(category);

                                    e.onComplete();
                                }
                            }
                    ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            Toast.makeText(
                                                    context, R.string.delete_playlist_successful_hint,
                                                    Toast.LENGTH_SHORT
                                            ).show();

                                            // After a deletion the lookup finds no row, which
                                            // leaves the row id at -1 and the ids null, so the
                                            // next call saves again.
                                            loadPlaylistIds();
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            Toast.makeText(
                                                    context, R.string.delete_playlist_failed_hint,
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                            Log.d("ListItemPresenter","Delete playlist Error",throwable);
                                        }
                                    }
                            );

            disposables.add(disposable);
        }
    }

    @Override
    public void playAll() {
        // Does nothing for an empty list; otherwise play starts from the first item, with the
        // whole list handed over.
        if (videos == null || videos.isEmpty()) {
            return;
        }

        AnalyticsTracker.logGroupItem("Youtube_Genres", "PlayAll");
        playItem(0);
    }

    @Override
    public void refresh() {
        view.hideFailed();
        view.hideNoItem();

        // A non-null key means a remote list, which restarts from the header fetch.
        if (playlistKey != null) {// Handle remote and local playlist refresh
            loadRemotePlaylist();
        } else {
            loadLocalPlaylist(localPlaylistId);
        }
    }

    @Override
    public boolean hasUnsavedVideos() {
        if (playlistVideoIds == null) {
            return true;
        }

        for (VideoItem videoItem : videos) {
            if (!playlistVideoIds.contains(videoItem.videoId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void clearDisposables() {
        disposables.clear();
    }

    @Override
    public boolean isDeletable() {
        // Only cached playlists can be edited or deleted from.
        return editable;
    }

    @Override
    public boolean isReadOnly() {
        // localPlaylistId keeps its default 0 for remote lists, and 0L is also the playlist id
        // toggleFavorite writes to; both cases count as read-only.
        return localPlaylistId == 0;
    }

    @Override
    public void deleteItem(final int position) {
        if (!editable) {
            return;
        }

        // The item is captured now, but the list is only changed after the database removal
        // succeeds.
        final VideoItem video = getItem(position);

        Disposable disposable =
                Completable.create(
                        new CompletableOnSubscribe() {
                            @Override
                            public void subscribe(CompletableEmitter e) throws Exception {
                                // Runs on io and removes the video from the local playlist
                                // identified by localPlaylistId.
                                AppDatabase.getInstance()
                                        .getVideoCacheDao()
                                        .removeVideoFromPlaylist(localPlaylistId, video.videoId);
                                e.onComplete();
                            }
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        String hint = context.getString(
                                                R.string.delete_video_from_playlist_successful_hint,
                                                video.title,
                                                playlistName
                                        );
                                        Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
                                        // The position is the one captured when the call began.
                                        videos.remove(position);

                                        // The view is told about the change before totalCount and
                                        // the empty state are updated.
                                        view.onItemChanged(position);
                                        totalCount--;

                                        updateEmptyState();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // On failure the in-memory list is left unchanged.
                                        Toast.makeText(
                                                context,
                                                R.string.common_error_hint,
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        Log.d("ListItemPresenter","remove video from playlist error",throwable);
                                    }
                                }
                        );

        disposables.add(disposable);
    }

    /**
     * Fetch the videos from the YouTube playlist.
     *
     * @param folderId  The YouTube Playlist Id.
     * @param pageToken (Optional) The Page Token.
     */
    private void loadRemoteVideos(String folderId, final String pageToken) {
        // Return when list is already loading.
        if (loading) {
            // The same guard as the local load, so a second page request is dropped while one is
            // running.
            return;
        }

        // Set list to loading state
        loading = true;
        view.showLoading();

        Disposable disposable =
                PlaylistVideoHelper.getVideos(folderId, pageToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<RemotePlaylistPage>() {
                                    @Override
                                    public void accept(RemotePlaylistPage page) throws Exception {
                                        // The flag is cleared first so that updateEmptyState and
                                        // later loadMore calls see an idle list.
                                        loading = false;

                                        // update token;
                                        nextPageToken = page.getNextPageToken();

                                        // A null token means the first page, so the list is
                                        // replaced. Example: refresh passes null and clears the
                                        // list, while loadMore passes the stored token and
                                        // appends.
                                        if (pageToken == null) {
                                            videos.clear();
                                        }

                                        videos.addAll(page.videos);

                                        // The saved-id check reruns after each page, so
                                        // hasUnsavedVideos also covers the videos just appended.
                                        loadPlaylistIds();

                                        view.hideLoading();
                                        view.onDataChanged();
                                        view.disableLoadMore();

                                        updateEmptyState();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        loading = false;

                                        // A failed first page shows the failure view. A failed
                                        // later page only shows a toast and keeps the videos
                                        // already loaded.
                                        if (pageToken == null) {
                                            view.showFailed();
                                            view.hideLoading();
                                        } else {
                                            Toast.makeText(
                                                    context,
                                                    R.string.fetch_list_failed_hint,
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                        }

                                        Log.d("GetVideoFromPlaylist","Failure",throwable);
                                    }
                                }
                        );

        disposables.add(disposable);
    }

    @Override
    public boolean isLoading() {
        // Local lists never report loading; remote lists report loading as long as another page
        // token is stored.
        if (this.editable) {
            return false;
        }
        return nextPageToken != null;
    }

    @Override
    public boolean hasMore() {
        // Always false, whatever the list holds.
        return false;
    }

    @Override
    public void loadMore() {
        // Local lists have no pages; remote lists request the page named by the stored token.
        if (editable) {
            return;
        }

        loadRemoteVideos(playlistKey, nextPageToken);
    }

    @Override
    List<VideoItem> getVideos() {
        // Returns the backing list itself, which playItem passes on to the activity.
        return videos;
    }

    @Override
    void notifyDataChanged() {
        // Forwards the base class's favourite refresh to the view.
        view.onDataChanged();
    }
}
