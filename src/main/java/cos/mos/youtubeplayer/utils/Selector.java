package cos.mos.youtubeplayer.utils;

/**
 * Maps a position of a wrapping adapter (one that inserts rows such as ads) to the position in the
 * wrapped adapter. The wrapped adapter receives the mapper through {@link SelectorListener}.
 */
public interface Selector {
    int select(int adapterPosition);

    void reset();

    interface SelectorListener {
        void onSelected(Selector selector);
    }
}
