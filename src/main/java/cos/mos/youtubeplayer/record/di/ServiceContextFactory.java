/*
 * Obtains a Context for an ArtistsFragment by calling ServiceModule.provideServiceContext, which
 * returns the fragment's getContext() directly rather than the application context.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.ui.ArtistsFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceContextFactory implements Factory<Context> {

    private final ServiceModule module;

    private final Provider<ArtistsFragment> provider;

    public ServiceContextFactory(ServiceModule module,
                                                 Provider<ArtistsFragment> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public Context get() {
        // A detached fragment yields null from getContext(), which fails here with
        // NullPointerException. The component caches the first non-null result per subcomponent.
        return Preconditions.checkNotNull(module.provideServiceContext(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(ServiceModule module,
                                                    Provider<ArtistsFragment> provider) {
        return new ServiceContextFactory(module, provider);
    }
}
