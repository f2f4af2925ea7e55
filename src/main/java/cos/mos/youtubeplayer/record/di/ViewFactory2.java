/*
 * Dagger factory for RecordContract.RecordView. It resolves a PlayRecordFragment from its provider
 * on every get() call and passes it through PresenterProviders.provideView.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.RecordContract;
import cos.mos.youtubeplayer.record.ui.PlayRecordFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewFactory2 implements Factory<RecordContract.RecordView> {
  private final PresenterProviders module;

  private final Provider<PlayRecordFragment> fragmentProvider;

  public ViewFactory2(PresenterProviders module, Provider<PlayRecordFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public RecordContract.RecordView get() {
    // provideView returns the fragment itself, so the injected view and the fragment are the same
    // object.
    return Preconditions.checkNotNull(module.provideView(fragmentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RecordContract.RecordView> create(PresenterProviders module,
      Provider<PlayRecordFragment> fragmentProvider) {
    return new ViewFactory2(module, fragmentProvider);
  }
}
