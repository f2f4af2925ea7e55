/*
 * Dagger factory for AlbumContract.AlbumPresenter. It takes whatever RecordedSongsPresenter its
 * provider returns and passes it through PlayerProviders.providePresenter.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.AlbumContract;
import cos.mos.youtubeplayer.record.presenter.RecordedSongsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PresenterFactory implements Factory<AlbumContract.AlbumPresenter> {
  private final PlayerProviders module;

  private final Provider<RecordedSongsPresenter> presenterProvider;

  public PresenterFactory(PlayerProviders module,
      Provider<RecordedSongsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public AlbumContract.AlbumPresenter get() {
    // providePresenter returns its argument unchanged, so this check fails only if
    // presenterProvider yields null. In that case it throws a NullPointerException with the
    // message.
    return Preconditions.checkNotNull(module.providePresenter(presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AlbumContract.AlbumPresenter> create(PlayerProviders module,
      Provider<RecordedSongsPresenter> presenterProvider) {
    return new PresenterFactory(module, presenterProvider);
  }
}
