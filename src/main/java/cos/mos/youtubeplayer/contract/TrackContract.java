package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.cache.VideoCacheDao;

public interface TrackContract {

    interface TrackView{

        int getCount();

        void setCategoryName(int i, String name);

        void dismiss();

        VideoCacheDao.CategoryCount getCategory(int i);

        void showMessage(String s);

        int getSelectedCount();

        void hideLoading();

        void removeAt(int adapterPosition);

        int getTotal();

        void showError();

        void showLoading();

        void selectPosition(int hiddenPos);
    }

    interface TrackListener{
        void onPlayRequested();

        void onTrackInfo(NewPlaylistItemActivity.PlaylistItemInfo result);

        void onTrackSaved();
    }

}
