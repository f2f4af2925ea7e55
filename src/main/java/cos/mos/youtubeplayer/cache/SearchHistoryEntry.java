/*
 * Holds one search-history row and static helpers that reach the search-history DAO through the
 * AppDatabase singleton. getLatest passes through the DAO's stream of recent entries. saveSearch
 * and delete wrap writes in Completables that do nothing until subscribed and run on the caller's
 * subscribing scheduler.
 */
package cos.mos.youtubeplayer.cache;

import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Flowable;

import java.util.List;

public class SearchHistoryEntry {
  /**
   * Package-private and 0 by default for new entries; the DAO fills it when reading rows back.
   */
  int id;
  public String content;
  public long timestamp;

  public SearchHistoryEntry(String content, long timestamp) {
    this.content = content;
    this.timestamp = timestamp;
  }

  public static Flowable<List<SearchHistoryEntry>> getLatest() {
    return AppDatabase.getInstance().getSearchHistoryDao().observeRecent();
  }

  public static Completable saveSearch(String query) {
    // The timestamp is taken when saveSearch is called, not when the Completable is subscribed.
    final SearchHistoryEntry entry = new SearchHistoryEntry(query, System.currentTimeMillis());
    return Completable.create(new CompletableOnSubscribe() {
      @Override
      public void subscribe(CompletableEmitter emitter) throws Exception {
        AppDatabase.getInstance().getSearchHistoryDao().insert(entry);
        // Trimming after the insert makes the new entry count toward the kept limit. An exception
        // thrown here reaches the subscriber as onError instead of onComplete.
        AppDatabase.getInstance().getSearchHistoryDao().trimToLimit();
        emitter.onComplete();
      }
    });
  }

  public Completable delete() {
    return Completable.create(new CompletableOnSubscribe() {
      @Override
      public void subscribe(CompletableEmitter emitter)
          throws Exception {
        AppDatabase.getInstance().getSearchHistoryDao().delete(SearchHistoryEntry.this);
        emitter.onComplete();
      }
    });
  }
}
