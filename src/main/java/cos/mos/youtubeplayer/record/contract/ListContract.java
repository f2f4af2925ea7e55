/*
 * Pairs a view that can report readiness, open an artist and redraw the artist list with a
 * presenter that serves artists by position, handles clicks and controls playback.
 */
package cos.mos.youtubeplayer.record.contract;

import cos.mos.youtubeplayer.record.model.Artist;

public interface ListContract {

    interface ListView {
        boolean isReady();

        void openArtist(Artist artist);

        void showArtists();
    }

    interface ListPresenter {
        int getArtistCount();

        Artist getArtist(int position);

        void onArtistClicked(int position);

        void play();

        void pause();

        void stop();
    }
}
