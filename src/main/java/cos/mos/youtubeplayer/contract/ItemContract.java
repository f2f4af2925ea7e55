/*
 * Defines the two sides of a sectioned list built from YoutubeHomeLoader blocks. ItemAdapter
 * exposes the sections, their items and the loading and failed state, and takes clicks, show-more,
 * retry and refresh calls. ItemListener is asked to redraw its indicators and sections, or to open
 * a playlist item, a music list, a section list or the recent view.
 */
package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader;

import java.util.List;

public interface ItemContract {
    interface ItemListener {
        void refreshSections();

        void updateLoadingIndicator();

        void openPlaylistItem(NewPlaylistItemActivity.PlaylistItemInfo info);

        void openMusicList(String videoId, String sectionTitle);

        void openSectionList(String title, List<YoutubeHomeLoader.HomeBlock.BlockItem> blockItemList, int clickedPos);

        void updateFailedIndicator();

        void onRecentClicked();
    }

    interface ItemAdapter {
        boolean isFailed();
        int getSectionCount();

        /**
         * Takes two int positions, and the interface gives no meaning to their order, so a caller
         * must pass them the way the implementing class reads them.
         */
        YoutubeHomeLoader.HomeBlock.BlockItem getItem(int viewHolderAdapterPosition, int viewHolderAdapterPosition1);

        String getSectionTitle(int currentSection);

        int getSectionType(int i);

        void onItemClicked(int from, int to);

        int getItemCount(int adapterPosition);

        boolean isLoading();

        void refresh();

        void onShowMore(int adapterPosition);

        void retry();

        boolean hasMoreItems(int viewHolderAdapterPosition);
    }
}
