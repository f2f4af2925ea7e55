package cos.mos.youtubeplayer.record.contract;

import cos.mos.youtubeplayer.record.model.Artist;

public interface ListContract {

    interface ListView {
        boolean isEmpty();

        void showItem(Artist artist);

        void showLoading();
    }

    interface ListPresenter {
        int getCount();

        Artist getItem(int position);

        void removeItem(int position);

        void play();

        void pause();

        void stop();
    }
}
