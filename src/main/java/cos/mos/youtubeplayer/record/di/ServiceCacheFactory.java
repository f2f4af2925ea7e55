/*
 * Exposes an ArtistsFragment as a ListContract.ListView through ServiceModule.provideServiceCache,
 * which returns the fragment itself. FragmentSubcomponentImpl wraps this factory in DoubleCheck,
 * so the first result is reused.
 */
package cos.mos.youtubeplayer.record.di;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.contract.ListContract;
import cos.mos.youtubeplayer.record.ui.ArtistsFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceCacheFactory implements Factory<ListContract.ListView> {

    private final ServiceModule module;

    private final Provider<ArtistsFragment> provider;

    public ServiceCacheFactory(ServiceModule module,
                               Provider<ArtistsFragment> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public ListContract.ListView get() {
        // With the InstanceFactory provider the component passes, this returns the seeded
        // ArtistsFragment. A null is rejected with NullPointerException.
        return Preconditions.checkNotNull(module.provideServiceCache(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ListContract.ListView> create(ServiceModule module,
                                                                  Provider<ArtistsFragment> provider) {
        return new ServiceCacheFactory(module, provider);
    }
}
