/*
 * Runs a combined song and artist search for a query and exposes the results as one flat list with
 * section headers. addHeader() starts the search on an io thread and cancels any earlier one; the
 * main-thread callback replaces results and then notifies the view. An empty query clears the list
 * without searching. Callers read rows through getItemCount() and getItemAt(), and removeItemAt()
 * sends the selected row to the matching view screen.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.contract.ItemContract;
import cos.mos.youtubeplayer.record.model.Artist;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements ItemContract.ItemPresenter {
  private final Context context;
  private final ItemContract.ItemView view;
  private String query;
  /**
   * Null until the first search completes; getItemCount treats that as an empty list.
   */
  private List<ItemContract.ListItem> results;
  /**
   * Only the latest search stays subscribed, so a slower earlier search cannot overwrite newer
   * results.
   */
  private io.reactivex.disposables.Disposable searchDisposable = null;

  SearchPresenter(Context context, ItemContract.ItemView view) {
    this.context = context;
    this.view = view;
  }

  @Override
  public int getItemCount() {
    if (results == null) {
      return 0;
    }
    return results.size();
  }

  @Override
  public void addHeader(String query) {
    // Repeating the current query does nothing, and no new search starts.
    if (query.equals(this.query)) {
      return;
    }
    this.query = query;
    // Cancels the pending search, clears results in place and notifies the view without querying.
    if (query.isEmpty()) {
      if (searchDisposable != null) {
        searchDisposable.dispose();
      }
      if (results != null) {
        results.clear();
      }
      view.showItemEmpty();
      return;
    }
    if (searchDisposable != null) {
      searchDisposable.dispose();
    }
    searchDisposable = querySearch(query)
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new io.reactivex.functions.Consumer<List<ItemContract.ListItem>>() {
        @Override
        public void accept(List<ItemContract.ListItem> res) throws Exception {
          // The whole list is replaced, not merged.
          results = res;
          view.showItemEmpty();
        }
      }, new io.reactivex.functions.Consumer<Throwable>() {
        @Override
        public void accept(Throwable err) throws Exception {
          // Errors are only logged, and the previous results stay in place.
          Logger.log("SearchPresenter", "error occurred while querying search result.", err);
        }
      });
  }

  private Single<List<ItemContract.ListItem>> querySearch(String query) {
    // Both filtered lookups must finish and are zipped into one list; if either fails, the whole
    // search fails.
    return Artist.observeArtistsByName(context, query).map(Artist.filterByMusicFiles(context))
      .zipWith(Song.observeTracksByTitle(context, query).map(Song.musicFileFilter),
        new io.reactivex.functions.BiFunction<List<Artist>, List<Song>, List<ItemContract.ListItem>>() {
          @Override
          public List<ItemContract.ListItem> apply(List<Artist> artists, List<Song> songs) throws Exception {
            // The extra capacity covers one header per section.
            List<ItemContract.ListItem> result = new ArrayList<>(artists.size() + songs.size() + 2);

            // first song, then artist
            if (!songs.isEmpty()) {
              // A header is added only when its section has items, e.g. 2 songs and no artists
              // give 3 rows.
              result.add(new ItemContract.ListItem(context.getString(R.string.search_song_title)));
              for (Song song : songs) {
                result.add(new ItemContract.ListItem(song));
              }
            }

            if (!artists.isEmpty()) {
              result.add(new ItemContract.ListItem(context.getString(R.string.search_artist_title)));
              for (Artist artist : artists) {
                result.add(new ItemContract.ListItem(artist));
              }
            }

            return result;
          }
        });
  }

  @Override
  public ItemContract.ListItem getItemAt(int position) {
    return results.get(position);
  }

  @Override
  public void removeItemAt(int position) {
    ItemContract.ListItem listItem = results.get(position);
    // Types other than ARTIST and SONG match no case and do nothing.
    switch (listItem.type) {
      case ARTIST:
        openArtist(listItem.artist);
        break;

      case SONG:
        openSong(listItem.song);
    }
  }

  private void openSong(Song song) {
    view.showItemSong(song);
  }

  private void openArtist(Artist artist) {
    view.showItemArtist(artist);
  }
}
