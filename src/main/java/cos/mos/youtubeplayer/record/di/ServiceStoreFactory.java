/*
 * Supplies the ListContract.ListPresenter by passing an ArtistsPresenter through
 * ServiceModule.provideServiceStore, which returns it unchanged.
 */
package cos.mos.youtubeplayer.record.di;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.contract.ListContract;
import cos.mos.youtubeplayer.record.presenter.ArtistsPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceStoreFactory implements Factory<ListContract.ListPresenter> {

    private final ServiceModule module;

    private final Provider<ArtistsPresenter> provider;

    public ServiceStoreFactory(ServiceModule module,
                                               Provider<ArtistsPresenter> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public ListContract.ListPresenter get() {
        // The presenter provider the component passes is uncached, so each call here would build a
        // new ArtistsPresenter. The DoubleCheck around this factory limits that to one call per
        // subcomponent.
        return Preconditions.checkNotNull(module.provideServiceStore(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ListContract.ListPresenter> create(ServiceModule module,
                                                                       Provider<ArtistsPresenter> provider) {
        return new ServiceStoreFactory(module, provider);
    }
}
