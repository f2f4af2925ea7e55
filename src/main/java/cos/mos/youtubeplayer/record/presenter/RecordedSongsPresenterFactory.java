/*
 * Builds RecordedSongsPresenter instances for Dagger from context and album view providers; unlike
 * the other presenter factories it applies no members injector, so get returns a plain new
 * presenter on each call and b delegates to get.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.AlbumContract.AlbumView;

public final class RecordedSongsPresenterFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AlbumView> viewProvider;

  public RecordedSongsPresenterFactory(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AlbumView> viewProvider) {
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  public Object b() {
    return get();
  }

  public RecordedSongsPresenter get() {
    // Providers are queried on every call.
    return new RecordedSongsPresenter(contextProvider.get(), viewProvider.get());
  }

  public static dagger.internal.Factory<RecordedSongsPresenter> create(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AlbumView> viewProvider) {
    return new RecordedSongsPresenterFactory(contextProvider, viewProvider);
  }
}
