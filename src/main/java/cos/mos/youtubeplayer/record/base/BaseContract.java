package cos.mos.youtubeplayer.record.base;

import cos.mos.youtubeplayer.record.model.Song;

/**
 * The song list presenter of the karaoke browser: the number of songs, one song, and the "sing"
 * action of a row.
 */
public interface BaseContract {

    interface BasePresenter {
        int getState();

        Song getItem(int position);

        void onSingClick(int position);
    }
}
