/*
 * Operations on stored search history entries: add, remove, trim, clear, and read recent entries
 * once or as a stream.
 */
package cos.mos.youtubeplayer.cache;

import java.util.List;

public interface SearchHistoryDao {
    void insert(SearchHistoryEntry entry);

    void delete(SearchHistoryEntry entry);

    // keeps only the five most recent entries
    void trimToLimit();

    void clearAll();

    List<SearchHistoryEntry> getRecent();

    io.reactivex.Flowable<List<SearchHistoryEntry>> observeRecent();
}
