/*
 * Models a list whose rows are headers, songs or artists. ItemPresenter hands out ListItem rows by
 * position and accepts new header rows, and ItemView shows an artist, a song or an empty state.
 */
package cos.mos.youtubeplayer.record.contract;

import cos.mos.youtubeplayer.record.model.Artist;
import cos.mos.youtubeplayer.record.model.Song;

public interface ItemContract {

    interface ItemPresenter {
        int getItemCount();

        void addHeader(String header);

        ListItem getItemAt(int position);

        void removeItemAt(int position);
    }

    interface ItemView {
        void showItemArtist(Artist artist);

        void showItemSong(Song song);

        void showItemEmpty();
    }

    /**
     * ListItem is a tagged row: each constructor sets type and exactly one payload field and
     * leaves the other two null. Check type before reading a field; for example, a HEADER row has
     * a null song and a null artist.
     */
    class ListItem {

        public enum ItemType {
            HEADER,
            SONG,
            ARTIST
        }
        public final Artist artist;
        public final Song song;
        public final String header;
        public final ItemType type;

        public ListItem(String header) {
            this.type = ItemType.HEADER;
            this.header = header;
            this.artist = null;
            this.song = null;
        }

        public ListItem(Song song) {
            this.type = ItemType.SONG;
            this.song = song;
            this.artist = null;
            this.header = null;
        }

        public ListItem(Artist artist) {
            this.type = ItemType.ARTIST;
            this.song = null;
            this.artist = artist;
            this.header = null;
        }
    }
}
