/*
 * Declares abstract query, insert, delete and update operations over SearchHistoryEntry rows, each
 * keyed by an int token.
 */
package cos.mos.youtubeplayer.cache;

import java.util.List;

public abstract class PlaylistItemDao {
    abstract io.reactivex.Flowable<List<SearchHistoryEntry>> queryItems(final int ptoken);

    abstract void insertItem(SearchHistoryEntry item);

    abstract void deleteItem(int ptoken);

    abstract void updateItem(int ptoken);
}
