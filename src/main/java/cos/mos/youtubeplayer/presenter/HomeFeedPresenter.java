/*
 * Backs a sectioned home feed. loadBlocks fetches the home blocks through YoutubeHomeLoader on the
 * io scheduler, then on the main thread stores them in banners and asks the view to redraw. The
 * adapter getters index straight into banners, so they only work after a successful load. Loading
 * and failure flags notify the view only when they change. A click is routed by item id to one of
 * three places: the special playlist marker, an "@CC0(...)" album list, or a playlist screen
 * opened with a PlaylistItemInfo built from the item and its block.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader;
import cos.mos.youtubeplayer.contract.ItemContract;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeFeedPresenter implements ItemContract.ItemAdapter {
    /**
     * An item with this id calls the view's onRecentClicked instead of opening a playlist, and it
     * is never logged as a played item.
     */
    public static final String SPECIAL_PILD_PLAYLIST = "@PLAYLIST";
    /**
     * Upper bound on the items a section reports, so a block with 35 items shows 20.
     */
    private static final int MAX_ITEM_IN_BLOCK = 20;
    private final Context context;
    private final ItemContract.ItemListener view;
    /**
     * Null until the first successful load; each later success replaces the whole list.
     */
    private List<YoutubeHomeLoader.HomeBlock> banners;
    private Disposable loadDisposable;
    private boolean hasError = false;
    private boolean isLoading = false;
    /**
     * Set by retry and cleared by either load callback, so repeated retry calls while one load is
     * in flight start only that one load.
     */
    private boolean isRefreshRequested = false;

    HomeFeedPresenter(Context context, ItemContract.ItemListener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public int getSectionCount() {
        // Reporting zero sections before any load lets the view render empty without touching the
        // null list.
        return banners != null ? banners.size() : 0;
    }

    @Override
    public String getSectionTitle(int index) {
        return banners.get(index).name;
    }

    @Override
    public int getSectionType(int position) {
        return banners.get(position).type;
    }

    @Override
    public int getItemCount(int index) {
        // Only the count is capped; onShowMore still passes the block's full item list to the
        // view.
        return Math.min(banners.get(index).items.size(), MAX_ITEM_IN_BLOCK);
    }

    @Override
    public YoutubeHomeLoader.HomeBlock.BlockItem getItem(int blockIndex, int itemIndex) {
        return banners.get(blockIndex).items.get(itemIndex);
    }

    @Override
    public boolean isFailed() {
        return hasError;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Ignored while an earlier retry is still loading; refresh has no such check and always starts
     * a load.
     */
    @Override
    public void retry() {
        if (isRefreshRequested) {
            return;
        }

        isRefreshRequested = true;
        loadBlocks();
    }

    @Override
    public void refresh() {
        loadBlocks();
    }

    @Override
    public void onShowMore(int section) {
        YoutubeHomeLoader.HomeBlock block = banners.get(section);

        int blockType = 0;

        // Translates the block type into the type the section list expects: 2→3, 3→1, 4→2, 5→4.
        // Any other type, such as 0, stays 0.
        switch (block.type) {
            case 2:
                blockType = 3;
                break;
            case 3:
                blockType = 1;
                break;
            case 4:
                blockType = 2;
                break;
            case 5:
                blockType = 4;
                break;
        }

        view.openSectionList(block.name, block.items, blockType);
        // Logs the section name with "More" as the action.
        AnalyticsTracker.logGroupItem(block.name, "More");
    }

    @Override
    public boolean hasMoreItems(int index) {
        return banners.get(index).showMore;
    }

    @Override
    public void onItemClicked(int blockIndex, int itemIndex) {
        YoutubeHomeLoader.HomeBlock block;
        YoutubeHomeLoader.HomeBlock.BlockItem item;

        block = banners.get(blockIndex);

        // An out-of-range click is dropped here, because markItemPlayed would otherwise index past
        // the end of the list.
        if (block.items.size() <= itemIndex) {
            return;
        }
        markItemPlayed(blockIndex, itemIndex);

        item = getItem(blockIndex, itemIndex);

        if (item.getId().equals(HomeFeedPresenter.SPECIAL_PILD_PLAYLIST)) {
            // special id: open the playlists view
            view.onRecentClicked();
        } else {
            // The pattern must match the whole id: "@CC0(rock)" yields album name "rock", while
            // "x@CC0(rock)" falls through to the playlist branch.
            Matcher matcher = Pattern.compile("@CC0\\((.*)\\)")
                    .matcher(item.getId());

            if (matcher.matches()) {
                // id of the form @CC0(name)
                String albumName = matcher.group(1);
                view.openMusicList(albumName, item.getName());
            } else {
                NewPlaylistItemActivity.PlaylistItemInfo itemInfo
                        = new NewPlaylistItemActivity.PlaylistItemInfo(item.getId(), item.getName(), item.getThumbnailUrl());
                // The block name travels as the note, which the playlist presenter keeps as its
                // analytics tracking source.
                itemInfo.note = banners.get(blockIndex).name;

                block = banners.get(blockIndex);
                // Type 0 blocks set shuffle and pick a banner by item position. Indexes 0 and 1
                // clear the selected flag and 3 to 5 set it. Every other index gets no banner or
                // selected setting here.
                if (block.type == 0) {
                    itemInfo.setShuffle(true);

                    // banner image for the channel item at this index
                    switch (itemIndex) {
                        case 0:
                            itemInfo.setSelected(false);
                            itemInfo.setPosition(R.drawable.daily_songs_banner);
                            break;
                        case 1:
                            itemInfo.setSelected(false);
                            itemInfo.setPosition(R.drawable.top_songs_banner);
                            break;
                        case 3:
                            itemInfo.setSelected(true);
                            itemInfo.setPosition(R.drawable.new_songs_banner);
                            break;
                        case 4:
                            itemInfo.setSelected(true);
                            itemInfo.setPosition(R.drawable.latest_mv_banner);
                            break;
                        case 5:
                            itemInfo.setSelected(true);
                            itemInfo.setPosition(R.drawable.hot_songs_banner);
                            break;
                    }
                } else if (block.type == 4
                        || block.type == 3) {
                    // loading placeholder thumbnail
                    itemInfo.setPosition(R.drawable.new_playlist_item_thumbnail_background_loading_placeholder);
                }

                view.openPlaylistItem(itemInfo);
            }
        }
    }

    /**
     * Logs a click as the block name plus the item name; the special playlist id is skipped.
     */
    private void markItemPlayed(int blockIndex, int itemIndex) {
        YoutubeHomeLoader.HomeBlock block = banners.get(blockIndex);
        YoutubeHomeLoader.HomeBlock.BlockItem item = block.items.get(itemIndex);

        if (SPECIAL_PILD_PLAYLIST.equals(item.getId())) {
            return;
        }

        AnalyticsTracker.logGroupItem(block.name, item.getName());
    }

    // load blocks
    private void loadBlocks() {
        // Both flags are reset before subscribing so the view shows progress instead of a stale
        // error.
        setLoading(true);
        setError(false);

        // The new subscription replaces any disposable kept from an earlier load.
        loadDisposable = YoutubeHomeLoader.loadHome(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<YoutubeHomeLoader.HomeBlock>>() {
                    @Override
                    public void accept(List<YoutubeHomeLoader.HomeBlock> homeBlocks) throws Exception {
                        setLoading(false);
                        banners = homeBlocks;
                        // Clearing the flag here and in the error path lets the next retry start a
                        // fresh load.
                        isRefreshRequested = false;
                        view.refreshSections();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isRefreshRequested = false;
                        setError(true);
                        setLoading(false);
                        Logger.warn("NewYoutubeFragment", "Loading Error: ", throwable);
                    }
                });
    }

    private void setLoading(boolean loading) {
        // Notifies only on a real change, so repeated calls with the same value cause no redraw.
        if (loading != isLoading) {
            isLoading = loading;
            view.updateLoadingIndicator();
        }
    }

    private void setError(boolean error) {
        if (error != hasError) {
            hasError = error;
            view.updateFailedIndicator();
        }
    }
}
