/*
 * Dagger factory that gets a Context from the RecordPreviewFragment its provider supplies, through
 * ListProviders.provideContext. Each get() call asks the provider for the fragment again.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.ui.RecordPreviewFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextFactory3 implements Factory<Context> {
  private final ListProviders module;

  private final Provider<RecordPreviewFragment> fragmentProvider;

  public ContextFactory3(ListProviders module, Provider<RecordPreviewFragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public Context get() {
    // A detached fragment's getContext() is null, so this call throws a NullPointerException with
    // the message instead of returning null.
    return Preconditions.checkNotNull(module.provideContext(fragmentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ListProviders module,
      Provider<RecordPreviewFragment> fragmentProvider) {
    return new ContextFactory3(module, fragmentProvider);
  }
}
