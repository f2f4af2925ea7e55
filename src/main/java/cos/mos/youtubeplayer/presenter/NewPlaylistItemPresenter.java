/*
 * Drives one playlist screen, showing either a local playlist from the app database or a remote
 * playlist fetched page by page. bindArguments picks the mode: a null videoId means local, loaded
 * in one query by localPlaylistId. For a remote list, the playlist metadata is fetched first, then
 * pages of videos are appended as loadMore runs. For remote lists it also looks up a local mirror
 * playlist with the same title and compares its video ids with the loaded videos; that comparison
 * decides whether the save action adds everything or deletes the mirror. Each async job runs on
 * io, delivers on the main thread and is held in one CompositeDisposable.
 */
package cos.mos.youtubeplayer.presenter;

import android.arch.persistence.room.EmptyResultSetException;
import android.util.Pair;
import android.widget.Toast;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.Category;
import cos.mos.youtubeplayer.cache.PlaylistRepository;
import cos.mos.youtubeplayer.cache.PlaylistVideoHelper;
import cos.mos.youtubeplayer.cache.RemotePlaylist;
import cos.mos.youtubeplayer.cache.RemotePlaylistFetcher;
import cos.mos.youtubeplayer.cache.RemotePlaylistPage;
import cos.mos.youtubeplayer.cache.VideoItem;
import cos.mos.youtubeplayer.contract.PlaylistContract;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class NewPlaylistItemPresenter extends AbstractListPresenter
        implements PlaylistContract.PlaylistView {
    /**
     * Used for toasts and strings, and to start shuffled playback in shuffleAll.
     */
    PlayVideoActivity activity;
    private final PlaylistContract.PlaylistListener view;
    /**
     * Remote pages are appended here, while a local load replaces the contents; the field itself
     * is never reassigned.
     */
    private List<VideoItem> videos = new ArrayList<>();
    private String playlistName;
    private String playlistTitle;
    /**
     * Token of the next remote page, null before the first page and after the last; isLoading
     * reports true for remote lists only while it is non-null.
     */
    private String nextPageToken;
    private String playlistId;
    /**
     * Comes from PlaylistItemInfo.note; when it is null, trackEvent logs nothing.
     */
    private String trackingSource;
    private boolean isLocal = false;
    /**
     * Comes from PlaylistItemInfo.timestamp; an id of 0 makes the list read-only.
     */
    private long localPlaylistId;
    private CompositeDisposable disposables = new CompositeDisposable();
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private boolean hasError = false;
    private boolean isEmptyShown = false;
    /**
     * In local mode this is the size of the loaded list. In remote mode it is the playlist's
     * reported total, which may differ from the number of videos loaded so far.
     */
    private long totalCount = 0;
    private boolean isPublic;
    private int sortType;
    private boolean isShuffleable;
    /**
     * The local playlist whose title equals playlistName. It is null when no match is found, and
     * set only when the lookup succeeds.
     */
    private Category mirrorPlaylist;
    /**
     * Video ids of the mirror, reset to null at the start of each lookup and filled only when a
     * mirror is found.
     */
    private HashSet<String> localVideoIds;
    /**
     * True when there is something to save: either no mirror exists or a loaded video is missing
     * from it. savePlaylist adds all videos when true and deletes the mirror when false.
     */
    private boolean allVideosSaved;
    /**
     * Together with isModifying, this blocks isShuffleAvailable and refreshes the save state on
     * each change.
     */
    private boolean isLoadingRemote;
    private boolean isModifying;

    NewPlaylistItemPresenter(PlayVideoActivity activity, PlaylistContract.PlaylistListener view) {
        super(activity);
        this.activity = activity;
        this.view = view;
        init();
    }

    @Override
    List<VideoItem> getVideos() {
        return videos;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public boolean isLoading() {
        if (isLocal) {
            return false;
        }
        return nextPageToken != null;
    }

    @Override
    void notifyDataChanged() {
        view.updateSongs();
    }

    @Override
    public void loadMore() {
        if (isLocal) {
            return;
        }

        // Passes the stored token; loadVideoPage drops the call while a page request is running.
        loadVideoPage(playlistId, nextPageToken);
    }

    @Override
    public VideoItem getItem(int i) {
        return videos.get(i);
    }

    @Override
    public boolean isEmptyShown() {
        return isEmptyShown;
    }

    @Override
    public boolean isError() {
        return hasError;
    }

    @Override
    public boolean isInitialLoading() {
        // True only for the first load, because later page loads start with isLoaded already true.
        return isLoading && !isLoaded;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return isLocal;
    }

    @Override
    public boolean isReadOnly() {
        if (isLocal) {
            // A local playlist with id 0 cannot be edited; remote lists always report false.
            return localPlaylistId == 0;
        } else {
            return false;
        }
    }

    // delete item from local playlist
    @Override
    public void deleteItem(int position) {
        if (!isLocal) {
            return;
        }

        // The item is captured before the async delete, so the later removal takes out that object
        // rather than whatever sits at the position by then.
        final VideoItem item = getItem(position);
        // The database delete runs on io, and the in-memory list changes only after it completes.
        // A failure leaves the list as it was and shows a toast.
        Disposable disposable = Completable.create(emitter -> {

            AppDatabase.getInstance()
                    .getVideoCacheDao()
                    .removeVideoFromPlaylist(localPlaylistId, item.videoId);

            emitter.onComplete();

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    videos.remove(item);

                    view.updateSongs();
                    setEmptyShown(videos.isEmpty());
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(activity, R.string.common_error_hint, Toast.LENGTH_SHORT).show();
                        Logger.info("NewPlaylistItemPresenter", "remove video from playlist error", throwable);
                    }
                });

        disposables.add(disposable);
    }

    @Override
    public boolean isAllVideosSaved() {
        return allVideosSaved;
    }

    @Override
    public void shuffleAll() {
        if (videos.isEmpty()) {
            return;
        }

        Random r = new Random();
        // The bound is exclusive, so with 5 videos the start index is 0 to 4; the empty check
        // above avoids nextInt(0), which throws.
        int randomPosition = r.nextInt(videos.size());

        activity.playVideoListWithShuffle(randomPosition, videos, true);
        trackEvent("ShuffleAll");
    }

    private void trackEvent(String action) {
        if (trackingSource != null) {
            AnalyticsTracker.logGroupItem(trackingSource, action);
        }
    }

    @Override
    public void savePlaylist() {
        if (isLocal) {
            return;
        }

        trackEvent("SavePlaylist");
        // True means some video is missing locally, so the whole list is added. False means a
        // mirror was found and holds every loaded video (or nothing is loaded), so the mirror is
        // deleted.
        if (allVideosSaved) {
            saveAllToPlaylist();
        } else {
            deletePlaylist();
        }
    }

    @Override
    public void sharePlaylist() {
        if (isLocal) {
            return;
        }

        trackEvent("SharePlaylist");
        view.share(playlistId);
    }

    @Override
    public String getPlaylistName() {
        return playlistName;
    }

    @Override
    public String getPlaylistTitle() {
        return playlistTitle;
    }

    @Override
    public void togglePlaylistAction() {
        // For local lists the same action reloads from the database; for remote ones it refetches
        // the metadata and then the first page.
        if (isLocal) {
            loadLocalVideos();
        } else {
            fetchRemoteVideos();
        }
    }

    @Override
    public void bindArguments(NewPlaylistItemActivity.PlaylistItemInfo itemInfo) {
        // Field mapping: artist becomes the name and title the heading; shuffle is read as
        // isPublic, position as sortType and selected as isShuffleable.
        this.playlistName = itemInfo.artist;
        this.playlistTitle = itemInfo.title;
        view.updateHeader();

        this.isPublic = itemInfo.shuffle;
        this.sortType = itemInfo.position;
        this.isShuffleable = itemInfo.selected;

        // A null videoId is what marks a local playlist; its database id then comes from
        // timestamp.
        if (itemInfo.videoId == null) {
            this.isLocal = true;
            view.updateShareState();
            loadLocalPlaylist(itemInfo);
        } else {
            this.isLocal = false;
            view.updateShareState();
            loadRemotePlaylist(itemInfo);
        }

        // Set after the loads start; only trackEvent reads it, on later user actions.
        trackingSource = itemInfo.note;
    }

    @Override
    public void disposeAll() {
        if (this.disposables != null) {
            // A disposed CompositeDisposable disposes anything added later at once, so jobs
            // started after this never deliver.
            disposables.dispose();
        }
    }

    @Override
    public void playItem(int position) {
        super.playItem(position);

        VideoItem videoItem = videos.get(position);
        // Logs under a fixed group name with the video title, apart from trackEvent's source.
        AnalyticsTracker.logGroupItem("GroupSongClicked", videoItem.title);
    }

    @Override
    public boolean isShuffleAvailable() {
        if (isLocal) {
            return false;
        }

        // Shuffle is offered only for remote lists that have videos, and only while neither a
        // mirror lookup nor a save or delete is running.
        return videos != null
                && !videos.isEmpty()
                && !isModifying
                && !isLoadingRemote;
    }

    @Override
    public boolean isRemote() {
        return !isLocal;
    }

    @Override
    public long getTotalCount() {
        return totalCount;
    }

    @Override
    public boolean isPublic() {
        return isPublic;
    }

    @Override
    public int getSortType() {
        return sortType;
    }

    @Override
    public boolean isShuffleEnabled() {
        return isShuffleable;
    }

    @Override
    public boolean hasVideos() {
        // Safe without a null check because the field is initialised at declaration and never
        // reassigned.
        return !videos.isEmpty();
    }

    private void loadVideoPage(String playlistId, final String pageToken) {
        // Only one page request runs at a time, so a second loadMore while one is pending is
        // dropped.
        if (isLoading) {
            return;
        }

        setLoading(true);
        setHasError(false);

        // This local name shadows the field, which is why the callbacks reach the list through
        // NewPlaylistItemPresenter.this.videos.
        Disposable videos = PlaylistVideoHelper
                .getVideos(playlistId, pageToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RemotePlaylistPage>() {
                    @Override
                    public void accept(RemotePlaylistPage page) throws Exception {
                        setLoading(false);
                        // A null token from the last page ends paging and turns isLoading false.
                        nextPageToken = page.getNextPageToken();
                        NewPlaylistItemPresenter.this.videos.addAll(page.videos);
                        isLoaded = true;
                        view.updateSongs();
                        setEmptyShown(NewPlaylistItemPresenter.this.videos.isEmpty());
                        view.updateSaveState();
                        // Recomputed because the mirror comparison covers only the videos loaded
                        // so far, and each new page can bring a video not yet saved.
                        updateAllSavedState();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setLoading(false);

                        // A failure before any page loaded shows the error state; a failed later
                        // page keeps the loaded list and only shows a toast.
                        if (!isLoaded) {
                            setHasError(true);
                        } else {
                            // if it's loading more item, just toast info
                            Toast.makeText(activity, "Error occurred while fetching videos", Toast.LENGTH_SHORT).show();
                        }

                        Logger.error("NewPlaylistItemPresenter", "Error occurred while fetching video", throwable);
                    }
                });

        disposables.add(videos);
    }

    private void loadLocalPlaylist(NewPlaylistItemActivity.PlaylistItemInfo itemInfo) {
        this.localPlaylistId = itemInfo.timestamp;
        loadLocalVideos();
    }

    private void loadLocalVideos() {
        if (isLoading) {
            return;
        }

        setLoading(true);
        setHasError(false);

        Disposable localVideos = PlaylistRepository.getPlaylistVideoDetails(localPlaylistId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoItem>>() {
                    @Override
                    public void accept(List<VideoItem> items) throws Exception {
                        // Replacing instead of appending lets togglePlaylistAction reload without
                        // duplicating entries.
                        videos.clear();
                        videos.addAll(items);
                        totalCount = items.size();

                        setLoading(false);
                        isLoaded = true;
                        view.updateSongs();
                        setEmptyShown(videos.isEmpty());
                        view.updateHeader();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setLoading(false);
                        setHasError(true);
                    }
                });

        disposables.add(localVideos);
    }

    private void setEmptyShown(boolean isEmptyShown) {
        this.isEmptyShown = isEmptyShown;
        view.updateNoSongsIndicator();
    }

    private void loadRemotePlaylist(NewPlaylistItemActivity.PlaylistItemInfo itemInfo) {
        playlistId = itemInfo.videoId;
        view.updateHeader();

        // The mirror lookup and the remote fetch run side by side; both end in
        // updateAllSavedState, so whichever finishes last sets the final flag.
        loadMirrorPlaylist();
        fetchRemoteVideos();
    }

    private void fetchRemoteVideos() {
        // Unlike the page and local loads, this does not check isLoading first.
        setLoading(true);
        setHasError(false);

        // Asks for metadata of this single id; an empty result is treated as the playlist no
        // longer existing.
        Disposable playlistDetails = RemotePlaylistFetcher
                .getPlaylists(Arrays.asList(playlistId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RemotePlaylist>>() {
                    @Override
                    public void accept(List<RemotePlaylist> remotePlaylists) throws Exception {
                        // check if play list is still alive
                        if (remotePlaylists.size() == 0) {
                            setLoading(false);
                            setEmptyShown(true);
                            Toast.makeText(activity, R.string.list_deleted_hint, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        totalCount = remotePlaylists.get(0).totalVideos;
                        view.updateHeader();

                        // isLoading must be cleared first, because loadVideoPage returns at once
                        // while it is true.
                        setLoading(false);
                        loadVideoPage(playlistId, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setLoading(false);
                        setHasError(true);

                        Logger.warn("NewPlaylistItemPresenter", "error occurred while fetching remote playlist.", throwable);
                    }
                });

        disposables.add(playlistDetails);
    }

    private void setHasError(boolean hasError) {
        this.hasError = hasError;
        view.updateFailedIndicator();
    }

    private void loadMirrorPlaylist() {
        setLoadingRemote(true);
        // Cleared so that, when no mirror is found, updateAllSavedState sees null and treats the
        // list as unsaved.
        localVideoIds = null;

        // 在数据库中查找该歌单是否有仿制的本地歌单
        Disposable disposable = AppDatabase.getInstance()
                .getVideoCacheDao()
                .findPlaylistByTitle(playlistName)
                .map(new Function<Category, Pair<Category, List<String>>>() {
                    @Override
                    public Pair<Category, List<String>> apply(Category playlist) throws Exception {
                        // 找到后获取仿制歌单的所有歌曲id
                        List<String> videoIds = AppDatabase.getInstance()
                                .getVideoCacheDao()
                                .getVideoIdsOfPlaylist(playlist.id)
                                .blockingGet();

                        return new Pair<>(playlist, videoIds);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Category, List<String>>>() {
                    @Override
                    public void accept(Pair<Category, List<String>> categoryListPair) throws Exception {
                        mirrorPlaylist = categoryListPair.first;
                        localVideoIds = new HashSet<>(categoryListPair.second); // 复制所有歌区嗲歌曲id数组

                        updateAllSavedState();
                        setLoadingRemote(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Room's EmptyResultSetException means no playlist has this title. The
                        // mirror is cleared, and since localVideoIds is already null,
                        // allVideosSaved becomes true.
                        if (throwable instanceof EmptyResultSetException) {
                            mirrorPlaylist = null;

                            updateAllSavedState();
                            setLoadingRemote(false);
                        } else {
                            // Other errors keep the previous mirrorPlaylist and do not recompute
                            // the saved state.
                            Logger.error("NewPlaylistItemPresenter", "Error occurred while fetching mirror playlist.", throwable);
                            setLoadingRemote(false);
                        }
                    }
                });

        disposables.add(disposable);
    }

    private void updateAllSavedState() {
        boolean previousAllSaved = this.allVideosSaved;

        if (localVideoIds == null) {
            // mirror playlist is not created
            this.allVideosSaved = true;
        } else if (videos == null || videos.isEmpty()) {
            // no remote videos to compare with
            this.allVideosSaved = false;
        } else {
            // Example: with mirror ids {a, b}, loaded [a, b, c] gives true because c is missing,
            // while loaded [a, b] stays false.
            this.allVideosSaved = false;

            for (VideoItem videoItem : videos) {
                if (!localVideoIds.contains(videoItem.videoId)) {
                    allVideosSaved = true;
                    break;
                }
            }
        }

        // The save button is redrawn only when the flag flips.
        if (previousAllSaved != allVideosSaved) {
            view.updateSaveButton();
        }
    }

    private void saveAllToPlaylist() {
        // Ids are copied on the main thread before switching to io, so the background work uses
        // this snapshot instead of the live list.
        List<String> videoIds = new ArrayList<>(videos.size());

        for (VideoItem videoItem : videos) {
            videoIds.add(videoItem.videoId);
        }

        // 如果本地没有该playlist，按标题获取
        Single<Category> playlistSingle = mirrorPlaylist == null
                ? PlaylistRepository.getPlaylistByTitle(playlistName)
                : Single.just(mirrorPlaylist);

        // Marks the save as running, which blocks shuffle until one of the callbacks clears it.
        setModifying(true);

        // 添加该playlist下的所有歌曲到本地歌单
        Disposable d = playlistSingle
                .flatMap(new Function<Category, SingleSource<Category>>() {
                    @Override
                    public SingleSource<Category> apply(Category playlist) throws Exception {
                        return PlaylistRepository.addVideosToPlaylist(playlist, videoIds);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Category>() {
                    @Override
                    public void accept(Category category) throws Exception {
                        setModifying(false);

                        String msg = activity.getString(R.string.add_all_to_playlist_successful_hint, playlistName);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

                        // Reloading the mirror refreshes localVideoIds, so allVideosSaved reflects
                        // the videos just added.
                        loadMirrorPlaylist();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setModifying(false);
                        Toast.makeText(activity, R.string.common_error_hint, Toast.LENGTH_SHORT).show();
                    }
                });

        disposables.add(d);
    }

    private void deletePlaylist() {
        // There is nothing to delete until a lookup has found a mirror.
        if (mirrorPlaylist == null) {
            return;
        }

        setModifying(true);

        Disposable d = Completable
                .fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // mirrorPlaylist is read when the action runs on io, not when
                        // deletePlaylist was called.
                        AppDatabase.getInstance().getVideoCacheDao().deletePlaylist(mirrorPlaylist);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        setModifying(false);

                        Toast.makeText(activity, R.string.delete_playlist_successful_hint, Toast.LENGTH_SHORT).show();
                        // Both outcomes reload the mirror. After a successful delete the title
                        // lookup finds nothing, so the flag returns to true.
                        loadMirrorPlaylist();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setModifying(false);

                        Toast.makeText(activity, R.string.common_error_hint, Toast.LENGTH_SHORT).show();
                        Logger.error("NewPlaylistItemPresenter", "Error occurred while deleting playlist", throwable);

                        loadMirrorPlaylist();
                    }
                });

        disposables.add(d);
    }

    private void setLoadingRemote(boolean loading) {
        this.isLoadingRemote = loading;
        view.updateSaveState();
    }

    private void setModifying(boolean modifying) {
        this.isModifying = modifying;
        view.updateSaveState();
    }

    /**
     * Notifies the view on every call, even when the value is unchanged.
     */
    private void setLoading(boolean loading) {
        this.isLoading = loading;
        view.updateLoadingIndicator();
    }
}
