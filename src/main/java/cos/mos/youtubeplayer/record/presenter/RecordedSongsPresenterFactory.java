package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.AlbumContract.AlbumView;

public final class RecordedSongsPresenterFactory implements dagger.a.c_2 {
  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<AlbumView> viewProvider;

  public RecordedSongsPresenterFactory(
      javax.a.a_2<Context> contextProvider, javax.a.a_2<AlbumView> viewProvider) {
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public RecordedSongsPresenter get() {
    return new RecordedSongsPresenter(contextProvider.b(), viewProvider.b());
  }

  public static dagger.a.c_2<RecordedSongsPresenter> create(
      javax.a.a_2<Context> contextProvider, javax.a.a_2<AlbumView> viewProvider) {
    return new RecordedSongsPresenterFactory(contextProvider, viewProvider);
  }
}
