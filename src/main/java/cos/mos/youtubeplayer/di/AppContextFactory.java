/*
 * Supplies a Context on demand by passing the NewYoutubeFragment from its provider to the held
 * AppContextModule, which returns that fragment's application context. Unlike
 * ActivityContextFactory, it needs a module object because the provider method is an instance
 * method. A null result throws NullPointerException.
 */
package cos.mos.youtubeplayer.di;

import android.content.Context;

import cos.mos.youtubeplayer.fragments.NewYoutubeFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppContextFactory implements Factory<Context> {
    private final AppContextModule module;

    private final Provider<NewYoutubeFragment> provider;

    public AppContextFactory(AppContextModule module, Provider<NewYoutubeFragment> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideAppContext(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppContextModule module, Provider<NewYoutubeFragment> provider) {
        return new AppContextFactory(module, provider);
    }
}
