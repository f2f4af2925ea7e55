/*
 * Dagger factory for MainContract.MainView. It resolves a RecordPreviewFragment from its provider
 * on every get() call and passes it through ListProviders.provideView.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.MainContract;
import cos.mos.youtubeplayer.record.ui.RecordPreviewFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewFactory3 implements Factory<MainContract.MainView> {
  private final ListProviders module;

  private final Provider<RecordPreviewFragment> fragmentProvider;

  public ViewFactory3(ListProviders module, Provider<RecordPreviewFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public MainContract.MainView get() {
    // provideView returns the fragment itself, so the injected view and the fragment are the same
    // object.
    return Preconditions.checkNotNull(module.provideView(fragmentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MainContract.MainView> create(ListProviders module,
      Provider<RecordPreviewFragment> fragmentProvider) {
    return new ViewFactory3(module, fragmentProvider);
  }
}
