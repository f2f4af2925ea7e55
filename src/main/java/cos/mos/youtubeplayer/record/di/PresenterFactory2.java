/*
 * Dagger factory for RecordContract.RecordPresenter. It takes whatever PlayRecordPresenter its
 * provider returns and passes it through PresenterProviders.providePresenter.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.RecordContract;
import cos.mos.youtubeplayer.record.presenter.PlayRecordPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PresenterFactory2 implements Factory<RecordContract.RecordPresenter> {
  private final PresenterProviders module;

  private final Provider<PlayRecordPresenter> presenterProvider;

  public PresenterFactory2(PresenterProviders module,
      Provider<PlayRecordPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public RecordContract.RecordPresenter get() {
    // providePresenter returns its argument unchanged, so this check fails only if
    // presenterProvider yields null. In that case it throws a NullPointerException with the
    // message.
    return Preconditions.checkNotNull(module.providePresenter(presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RecordContract.RecordPresenter> create(PresenterProviders module,
      Provider<PlayRecordPresenter> presenterProvider) {
    return new PresenterFactory2(module, presenterProvider);
  }
}
