/*
 * Couples a presenter that serves a position-indexed list of RecordedSong entries, with removal,
 * refresh, clear and release, to a view whose only callback reports an empty list.
 */
package cos.mos.youtubeplayer.record.contract;

import cos.mos.youtubeplayer.record.model.RecordedSong;

public interface AlbumContract {

    interface AlbumPresenter {
        int getAlbumCount();

        RecordedSong getAlbum(int position);

        void removeAlbum(int position);

        void refreshAlbums();

        void clearAlbums();

        void releaseAlbums();
    }

    interface AlbumView {
        void showAlbumEmpty();
    }
}
