/*
 * Loads the artists that have music files and serves them to a list view. onActivated runs
 * Artist.observeArtists filtered by Artist.filterByMusicFiles on the io scheduler and delivers the
 * result on the main thread, after which the view is told to show artists and reads them by
 * position; clicking one asks the view to open it.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;
import android.widget.Toast;

import cos.mos.youtubeplayer.record.contract.ListContract.ListPresenter;
import cos.mos.youtubeplayer.record.contract.ListContract.ListView;
import cos.mos.youtubeplayer.record.model.Artist;
import cos.mos.youtubeplayer.utils.Logger;

import java.util.List;

public class ArtistsPresenter extends MediaObserver implements ListPresenter {
  private List<Artist> artists;
  private final ListView view;
  private io.reactivex.disposables.Disposable disposable;
  private boolean loading;

  public ArtistsPresenter(Context context, ListView view) {
    super(context);
    this.loading = false;
    this.view = view;
  }

  @Override
  public void stop() {
    super.stop();
    // Cancels an in-flight load so its callbacks cannot reach the view after stop.
    if (disposable != null) disposable.dispose();
  }

  @Override
  public int getArtistCount() {
    // Reads 0 before the first successful load, while artists is still null.
    return artists == null ? 0 : artists.size();
  }

  @Override
  public Artist getArtist(int position) {
    return artists.get(position);
  }

  @Override
  protected void onActivated() {
    // Only a load still running is disposed, so a newer request replaces it instead of racing it.
    if (loading) {
      disposable.dispose();
    }
    this.loading = true;
    disposable =
        Artist.observeArtists(context)
            .map(Artist.filterByMusicFiles(context))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                new io.reactivex.functions.Consumer<List<Artist>>() {
                  @Override
                  public void accept(List<Artist> artists) throws Exception {
                    ArtistsPresenter.this.artists = artists;

                    loading = false;
                    view.showArtists();
                  }
                },
                new io.reactivex.functions.Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    loading = false;
                    Logger.error("ArtistsPresenter", "Error occurred while fetching artists list.", throwable);
                    Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                  }
                });
  }

  @Override
  protected boolean shouldRefresh() {
    return view.isReady();
  }

  @Override
  public void onArtistClicked(int position) {
    Artist artist = getArtist(position);
    view.openArtist(artist);
  }
}
