package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader;

import java.util.List;

public interface ItemContract {
    interface ItemListener {
        void onStart();

        void onStop();

        void onPlaylistChanged(NewPlaylistItemActivity.PlaylistItemInfo info);

        void onVideoSelected(String videoId, String sectionTitle);

        void onBlockSelected(String title, List<YoutubeHomeLoader.HomeBlock.BlockItem> blockItemList, int clickedPos);

        void onSaveFailed();

        void onSongsSaved();
    }

    interface ItemAdapter {
        boolean hasChanges();
        int getItemCount();

        YoutubeHomeLoader.HomeBlock.BlockItem getItem(int viewHolderAdapterPosition, int viewHolderAdapterPosition1);

        String getSectionTitle(int currentSection);

        int getSectionSize(int i);

        void moveItem(int from, int to);

        int getSectionItemCount(int adapterPosition);

        boolean isEmpty();

        void refresh();

        void removeAt(int adapterPosition);

        void clearSelection();

        boolean isSelected(int viewHolderAdapterPosition);
    }
}
