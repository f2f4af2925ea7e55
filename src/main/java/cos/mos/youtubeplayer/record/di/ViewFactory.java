/*
 * Dagger factory for AlbumContract.AlbumView. It resolves a RecordListFragment from its provider
 * on every get() call and passes it through PlayerProviders.provideView.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.AlbumContract;
import cos.mos.youtubeplayer.record.ui.RecordListFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewFactory implements Factory<AlbumContract.AlbumView> {
  private final PlayerProviders module;

  private final Provider<RecordListFragment> fragmentProvider;

  public ViewFactory(PlayerProviders module, Provider<RecordListFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public AlbumContract.AlbumView get() {
    // provideView returns the fragment itself, so the injected view and the fragment are the same
    // object.
    return Preconditions.checkNotNull(module.provideView(fragmentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AlbumContract.AlbumView> create(PlayerProviders module,
      Provider<RecordListFragment> fragmentProvider) {
    return new ViewFactory(module, fragmentProvider);
  }
}
