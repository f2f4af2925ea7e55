/*
 * Provides the ItemContract.ItemPresenter by passing a SearchPresenter through
 * AppModule.provideStore, which returns it unchanged. Each get() pulls a presenter from the
 * provider, so any caching depends on that provider or on a wrapper around this factory.
 */
package cos.mos.youtubeplayer.record.di;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.contract.ItemContract;
import cos.mos.youtubeplayer.record.presenter.SearchPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppStoreFactory implements Factory<ItemContract.ItemPresenter> {

    private final AppModule module;

    private final Provider<SearchPresenter> provider;

    public AppStoreFactory(AppModule module,
                                               Provider<SearchPresenter> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public ItemContract.ItemPresenter get() {
        // A null SearchPresenter from the provider surfaces here as a NullPointerException with
        // this message.
        return Preconditions.checkNotNull(module.provideStore(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ItemContract.ItemPresenter> create(AppModule module,
                                                                       Provider<SearchPresenter> provider) {
        return new AppStoreFactory(module, provider);
    }
}
