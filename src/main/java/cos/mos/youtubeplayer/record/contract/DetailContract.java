/*
 * Pairs a view that renders one Album, a loading state, and an emptiness check with a presenter
 * that serves album items by position and controls playback.
 */
package cos.mos.youtubeplayer.record.contract;

import cos.mos.youtubeplayer.record.model.Album;

public interface DetailContract {

    interface DetailView {
        boolean isDetailEmpty();

        void showDetail(Album album);

        void showDetailLoading();
    }

    interface DetailPresenter {
        int getDetailCount();

        Album getDetailItem(int position);

        void removeDetail(int position);

        void play();

        void pause();

        void stop();
    }
}
