/*
 * Exposes a SearchFragment as an ItemContract.ItemView via AppModule.provideCache, which returns
 * the fragment unchanged. Each get() reads the provider and checks the result for null.
 */
package cos.mos.youtubeplayer.record.di;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.contract.ItemContract;
import cos.mos.youtubeplayer.record.ui.SearchFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppCacheFactory implements Factory<ItemContract.ItemView> {

    private final AppModule module;

    private final Provider<SearchFragment> provider;

    public AppCacheFactory(AppModule module,
                           Provider<SearchFragment> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public ItemContract.ItemView get() {
        // Because provideCache returns its argument, a NullPointerException here means the
        // SearchFragment provider itself produced null.
        return Preconditions.checkNotNull(module.provideCache(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ItemContract.ItemView> create(AppModule module,
                                                                  Provider<SearchFragment> provider) {
        return new AppCacheFactory(module, provider);
    }
}
