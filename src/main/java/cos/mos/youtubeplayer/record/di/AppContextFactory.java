/*
 * Gives the application Context for a SearchFragment: each get() calls AppModule.provideContext,
 * which goes through the fragment's own context.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.ui.SearchFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppContextFactory implements Factory<Context> {

    private final AppModule module;

    private final Provider<SearchFragment> provider;

    public AppContextFactory(AppModule module,
                             Provider<SearchFragment> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public Context get() {
        // The fragment must already be attached. If its getContext() is null, provideContext
        // throws before the null check is reached.
        return Preconditions.checkNotNull(module.provideContext(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppModule module,
                                                    Provider<SearchFragment> provider) {
        return new AppContextFactory(module, provider);
    }
}
