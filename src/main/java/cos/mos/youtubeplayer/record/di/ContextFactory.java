/*
 * Dagger factory that gets a Context from the RecordListFragment its provider supplies, through
 * PlayerProviders.provideContext. Each get() call asks the provider for the fragment again.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.ui.RecordListFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextFactory implements Factory<Context> {
  private final PlayerProviders module;

  private final Provider<RecordListFragment> fragmentProvider;

  public ContextFactory(PlayerProviders module, Provider<RecordListFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public Context get() {
    // provideContext returns fragment.getContext(), which is null while the fragment is detached.
    // In that case checkNotNull throws a NullPointerException with this message rather than
    // injecting null.
    return Preconditions.checkNotNull(module.provideContext(fragmentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(PlayerProviders module,
      Provider<RecordListFragment> fragmentProvider) {
    return new ContextFactory(module, fragmentProvider);
  }
}
