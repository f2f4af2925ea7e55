/*
 * Dagger factory that gets a Context from the PlayRecordFragment its provider supplies, through
 * PresenterProviders.provideContext. Each get() call asks the provider for the fragment again.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.ui.PlayRecordFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextFactory2 implements Factory<Context> {
  private final PresenterProviders module;

  private final Provider<PlayRecordFragment> fragmentProvider;

  public ContextFactory2(PresenterProviders module, Provider<PlayRecordFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public Context get() {
    // PresenterProviders calls getApplicationContext() on the fragment's context, so a detached
    // fragment throws inside provideContext before this null check is reached.
    return Preconditions.checkNotNull(module.provideContext(fragmentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(PresenterProviders module,
      Provider<PlayRecordFragment> fragmentProvider) {
    return new ContextFactory2(module, fragmentProvider);
  }
}
