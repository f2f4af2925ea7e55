/*
 * Drives the recently played list. It loads the videos of category 1, then the stored records of
 * that category with their timestamps, and merges both into a flat list of day headers and video
 * rows for the view. Records are walked in the order the DAO returns them, and a header is
 * inserted each time the day title changes. Loading, single deletion and multi-deletion run on the
 * io scheduler and update fields and the view on the main thread. The whole list arrives in one
 * load, so paging is switched off.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.LocalPlaylistVideo;
import cos.mos.youtubeplayer.cache.PlaylistRepository;
import cos.mos.youtubeplayer.cache.VideoItem;
import cos.mos.youtubeplayer.contract.RecentContract.RecentPresenterApi;
import cos.mos.youtubeplayer.contract.RecentContract.RecentView;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.CompositeDisposable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecentPresenter extends AbstractListPresenter implements RecentPresenterApi {
    private CompositeDisposable disposables = new CompositeDisposable();

    private final RecentView view;

    private final Context context;

    /**
     * Video details in the order the repository returned them; video rows in sections point into
     * this list by index.
     */
    private List<VideoItem> videos = new ArrayList<>();

    /**
     * Flat rows shown by the view, with header entries and video entries interleaved; rebuilt by
     * buildSections.
     */
    private List<RecentSection> sections = new ArrayList<>();

    RecentPresenter(PlayVideoActivity activity, RecentView view) {
        super(activity);
        this.view = view;
        this.context = activity;

        // init comes from the parent class. attachView is not called here; the factory calls it
        // through the members injector after construction.
        init();
    }

    public void attachView() {
        view.setPresenter(this);
    }

    @Override
    public int getCount() {
        // Counts rows, headers included, not videos; getVideoCount gives the video total.
        return sections.size();
    }

    /**
     * Paging is off: the full recent list arrives in one load, so nothing more is reported or
     * fetched.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void loadMore() {

    }

    /**
     * Puts the view into its loading state, fetches the video details of category 1 and hands them
     * to buildSections, which clears the loading state when its own query finishes. A failure at
     * this stage shows the error view and a toast.
     */
    void loadVideos() {
        view.showLoading();
        view.hideError();
        view.hideEmptyView();

        Disposable d = PlaylistRepository
                .getPlaylistVideoDetails(1L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoItem>>() {
                    @Override
                    public void accept(List<VideoItem> videoItems) throws Exception {
                        videos = videoItems;
                        buildSections(videos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(context, R.string.fetch_recent_playlist_failed, Toast.LENGTH_SHORT).show();
                        view.hideLoading();
                        view.showError();
                        Log.d("RecentPresenter", "Fetch Recent Playlist Failed", throwable);
                    }
                });
        disposables.add(d);
    }

    /**
     * Maps each video id to its index in data, with a later duplicate id overwriting an earlier
     * one, then queries the category 1 records. Records whose video is not in data are skipped.
     * Example: three records for videos at indexes 0, 1 and 2, dated today, today and an earlier
     * day, produce a today header, rows for 0 and 1, a dated header, and a row for 2.
     */
    private void buildSections(List<VideoItem> data) {
        final Map<String, Integer> indexById = new HashMap<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            indexById.put(data.get(i).videoId, i);
        }

        // sections is replaced right away, so getCount reports zero until the records arrive.
        sections = new ArrayList<>(indexById.size());

        Disposable d = AppDatabase
                .getInstance()
                .getVideoCacheDao()
                .getItemsByCategory(1L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalPlaylistVideo>>() {
                    @Override
                    public void accept(List<LocalPlaylistVideo> results) throws Exception {
                        // Holds the title of the last header, so consecutive records from the same
                        // day share one header.
                        String lastSection = "";

                        // Build sections
                        for (LocalPlaylistVideo item : results) {
                            Integer index = indexById.get(item.videoId);
                            if (index == null) {
                                continue;
                            }
                            String title = getSectionTitle(item.timeStamp);
                            if (!title.equals(lastSection)) {
                                sections.add(new RecentSection(title));
                                lastSection = title;
                            }

                            sections.add(new RecentSection(index));
                        }

                        // Notify data set
                        view.updateList();

                        view.hideLoading();

                        // The empty view appears only when no row was built, which also covers
                        // records that matched no loaded video.
                        if (getCount() == 0) {
                            view.showEmptyView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(context, R.string.fetch_recent_playlist_failed, Toast.LENGTH_SHORT).show();
                        view.hideLoading();
                        view.showError();
                        Log.d("RecentPresenter", "Fetch Recent Items Failed", throwable);
                    }
                });
        disposables.add(d);
    }

    /**
     * The pattern gives two-digit month and day and the short weekday in US English. The instance
     * is static and shared; in this class it is called from a main-thread consumer.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd E", Locale.US);

    String getSectionTitle(long timeStamp) {
        // Records carry seconds, which are turned into the milliseconds that DateUtils and Date
        // take.
        timeStamp = timeStamp * 1000; // In millis

        // Records from the current day share the localized today title instead of a date.
        if (DateUtils.isToday(timeStamp)) {
            return context.getString(R.string.recent_section_today);
        }
        return dateFormat.format(new Date(timeStamp));
    }

    /**
     * Resolves a row position through its section to an index in videos. A position outside
     * sections or an index outside videos gives null. Header rows carry no index of their own and
     * leave videoIndex at 0.
     */
    @Override
    public VideoItem getItem(int position) {
        try {
            return videos.get(sections.get(position).videoIndex);
        } catch (IndexOutOfBoundsException iob) {
            return null;
        }
    }

    /**
     * Removes one video from category 1 by its id; a row that does not resolve to a video is
     * ignored. On success the local copies are trimmed and the rows are rebuilt from the database,
     * because removing from videos shifts the indexes that existing rows hold.
     */
    @Override
    public void deleteItem(final int position) {
        final VideoItem video = getItem(position);
        if (video == null) {
            return;
        }

        Disposable d = Completable
                .create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter e) throws Exception {
                        AppDatabase.getInstance().getVideoCacheDao().deleteItemRecord(1L, video.videoId);
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Toast.makeText(context, R.string.delete_playlist_successful_hint, Toast.LENGTH_SHORT).show();
                        videos.remove(video);
                        sections.remove(position);
                        buildSections(videos);
                        view.updateList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(context, R.string.common_error_hint, Toast.LENGTH_SHORT).show();
                        Log.d("RecentPresenter", "Error occurred while deleting video.", throwable);
                    }
                });
        disposables.add(d);
    }

    @Override
    public int getVideoCount() {
        // Number of videos, not rows; headers are not counted.
        return videos.size();
    }

    @Override
    List<VideoItem> getVideos() {
        return videos;
    }

    @Override
    void notifyDataChanged() {
        view.updateList();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public RecentSection getSection(int position) {
        return sections.get(position);
    }

    @Override
    public void playItem(int position) {
        // The row position is turned into an index in videos before the parent plays it: with a
        // header at row 0, row 1 plays index 0.
        super.playItem(getVideos().indexOf(getItem(position)));
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    /**
     * Reloads favorites and local playlists through the parent class before reloading the recent
     * list itself.
     */
    public void refresh() {
        loadFavorites();
        loadLocalPlaylists();
        loadVideos();
    }

    /**
     * Hides the empty view before reloading, so it only comes back if the new load builds no rows.
     */
    public void onPlaylistChanged() {
        view.hideEmptyView();
        loadVideos();
    }

    /**
     * A row is either a header, built from a title with video left false, or a video row, built
     * from an index with video set true; the flag tells the two apart.
     */
    public static class RecentSection {
        public boolean video = false;

        public int videoIndex;

        public String sectionTitle;

        RecentSection(String sectionTitle) {
            this.sectionTitle = sectionTitle;
        }

        RecentSection(int videoIndex) {
            video = true;
            this.videoIndex = videoIndex;
        }
    }

    /**
     * Resolves each row position to a video id on the calling thread, so every position must point
     * at a video row. It then asks the DAO to update those items in category 1 and shows the count
     * that comes back. Afterwards the list is reloaded from scratch instead of being patched.
     */
    public void deleteVideos(Collection<Integer> positions) {
        final List<String> videoIds = new ArrayList<>(positions.size());
        for (Integer position : positions) {
            videoIds.add(getItem(position).videoId);
        }

        Disposable d = Single
                .create(new SingleOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(SingleEmitter<Integer> e) throws Exception {
                        e.onSuccess(AppDatabase.getInstance().getVideoCacheDao().updateItems(1L, videoIds));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer deletedCount) throws Exception {
                        String message = context.getString(R.string.delete_multi_videos_from_playlist, deletedCount);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        loadVideos();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(context, R.string.common_error_hint, Toast.LENGTH_SHORT).show();
                        Log.d("RecentPresenter", "Error occurred while deleting videos.", throwable);
                    }
                });
        disposables.add(d);
    }
}
