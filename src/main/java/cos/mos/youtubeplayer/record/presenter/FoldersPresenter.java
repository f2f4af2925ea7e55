/*
 * Loads the media folders, as Album items, and exposes them by position to a detail view.
 * onActivated subscribes to Album.observeFolders on the io scheduler, stores the list on the main
 * thread and calls the view; errors are logged and shown as a toast. Selecting a position hands
 * that folder to the view through showDetail.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cos.mos.youtubeplayer.record.contract.DetailContract.DetailPresenter;
import cos.mos.youtubeplayer.record.contract.DetailContract.DetailView;
import cos.mos.youtubeplayer.record.model.Album;

import java.util.List;

public class FoldersPresenter extends MediaObserver implements DetailPresenter {
  private final Context context2;
  private List<Album> folders = null;
  private final DetailView view;
  private io.reactivex.disposables.Disposable disposable;
  private boolean loading;

  FoldersPresenter(Context context, DetailView view) {
    super(context);
    this.context2 = context;
    this.view = view;
  }

  @Override
  public int getDetailCount() {
    // Returns 0 until the first load completes, because folders starts as null.
    return folders == null ? 0 : folders.size();
  }

  @Override
  public Album getDetailItem(int position) {
    return folders.get(position);
  }

  @Override
  protected void onActivated() {
    // Disposes an unfinished earlier load so only the latest request writes folders.
    if (loading) {
      disposable.dispose();
    }
    this.loading = true;
    disposable =
        Album.observeFolders(context2)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                new io.reactivex.functions.Consumer<List<Album>>() {
                  @Override
                  public void accept(List<Album> folders) throws Exception {
                    FoldersPresenter.this.folders = folders;

                    // loading is cleared in both callbacks, so the next onActivated disposes only
                    // a subscription that is still running.
                    loading = false;
                    view.showDetailLoading();
                  }
                },
                new io.reactivex.functions.Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    loading = false;
                    Log.d("FoldersPresenter", "Error occurred while fetching folders", throwable);
                    Toast.makeText(
                            context2,
                            "Error occurred while fetching folders", Toast.LENGTH_SHORT)
                        .show();
                  }
                });
  }

  @Override
  protected boolean shouldRefresh() {
    // Refresh is wanted only while the view reports it has no detail content.
    return view.isDetailEmpty();
  }

  @Override
  public void removeDetail(int position) {
    view.showDetail(getDetailItem(position));
  }
}
