package cos.mos.youtubeplayer.record.adapter;

import cos.mos.youtubeplayer.record.contract.PlayerContract.PlayerController;
import cos.mos.youtubeplayer.record.model.Song;

/**
 * The song rows of the karaoke lists over a song list presenter: the row's right button sings
 * the song.
 */
public class RecordActions extends SongListAdapter {

    public RecordActions(final PlayerController presenter) {
        super(new SongProvider() {
            @Override
            public int getCount() {
                return presenter.getState();
            }

            @Override
            public Song getSong(int position) {
                return presenter.getItem(position);
            }

            @Override
            public void showOptions(int position) {
                presenter.onSingClick(position);
            }
        });
    }
}
