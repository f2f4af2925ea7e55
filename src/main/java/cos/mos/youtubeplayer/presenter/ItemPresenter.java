/*
 * Shows a list of BlockItem entries and routes a click either to a named music list or to the
 * new-playlist-item screen through the wrapped TrackEditListener. Items, title and view type are
 * assigned only in restoreState, which then asks the view to refresh. getItem and onItemClicked
 * need restoreState to have supplied a non-null list first.
 */
package cos.mos.youtubeplayer.presenter;

import android.os.Bundle;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader.HomeBlock.BlockItem;
import cos.mos.youtubeplayer.contract.TrackEditContract.TrackEditListener;
import cos.mos.youtubeplayer.contract.TrackEditContract.TrackEditView;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemPresenter implements TrackEditView {

    private final TrackEditListener view;

    private ArrayList<BlockItem> items;
    private String title;
    private int viewType;

    ItemPresenter(TrackEditListener view) {
        this.view = view;
    }

    @Override
    public int getItemCount() {
        // Before state is restored the list is null, which counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public BlockItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onItemClicked(int position) {
        final BlockItem item = items.get(position);
        // The whole id must match. For example, "@CC0(jazz)" yields the list name "jazz", while
        // any other id goes to the playlist-item branch.
        final Matcher matcher = Pattern.compile("@CC0\\((.*)\\)").matcher(item.getId());
        if (matcher.matches()) {
            final String listName = matcher.group(1);
            view.openMusicList(listName, item.getName());
        } else {
            final NewPlaylistItemActivity.PlaylistItemInfo info = new NewPlaylistItemActivity.PlaylistItemInfo(
                    item.getId(), item.getName(), item.getThumbnailUrl());
            // The section title travels with the item as its note.
            info.note = title;

            // Only view types 1 and 2 get the loading-placeholder drawable passed through
            // setPosition.
            if (viewType == 1 || viewType == 2) {
                info.setPosition(R.drawable.new_playlist_item_thumbnail_background_loading_placeholder);
            }

            view.openNewPlaylistItem(info);
            // Analytics is logged only for the playlist-item branch, not for music-list clicks.
            AnalyticsTracker.logGroupItem(title, item.getName());
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public void restoreState(Bundle state) {
        // These keys must match the ones used when the state was saved; a missing int key reads as
        // 0.
        items = state.getParcelableArrayList("itemList");
        title = state.getString("title");
        viewType = state.getInt("viewType");
        view.refresh();
    }

}
