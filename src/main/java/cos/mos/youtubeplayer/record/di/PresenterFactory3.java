/*
 * Dagger factory for MainContract.MainPresenter. It takes whatever RecordPreviewPresenter its
 * provider returns and passes it through ListProviders.providePresenter.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.MainContract;
import cos.mos.youtubeplayer.record.presenter.RecordPreviewPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PresenterFactory3 implements Factory<MainContract.MainPresenter> {
  private final ListProviders module;

  private final Provider<RecordPreviewPresenter> presenterProvider;

  public PresenterFactory3(ListProviders module,
      Provider<RecordPreviewPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MainContract.MainPresenter get() {
    // providePresenter returns its argument unchanged, so this check fails only when
    // presenterProvider yields null. In that case it throws a NullPointerException with the
    // message.
    return Preconditions.checkNotNull(module.providePresenter(presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MainContract.MainPresenter> create(ListProviders module,
      Provider<RecordPreviewPresenter> presenterProvider) {
    return new PresenterFactory3(module, presenterProvider);
  }
}
