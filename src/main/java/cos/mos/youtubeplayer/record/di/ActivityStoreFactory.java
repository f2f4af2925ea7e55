/*
 * Turns the AllSongsFragment into a PlayerContract.PlayerCallback through
 * PlayerModule.provideView. Each get() asks the provider for the fragment, then asks the module,
 * and the component caches the result per subcomponent.
 */
package cos.mos.youtubeplayer.record.di;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.contract.PlayerContract;
import cos.mos.youtubeplayer.record.ui.AllSongsFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityStoreFactory implements Factory<PlayerContract.PlayerCallback> {

    private final PlayerModule module;

    private final Provider<AllSongsFragment> provider;

    public ActivityStoreFactory(PlayerModule module,
                                               Provider<AllSongsFragment> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public PlayerContract.PlayerCallback get() {
        // The fragment is fetched on each call, but the InstanceFactory the component passes
        // returns the same fragment each time. A null result throws NullPointerException.
        return Preconditions.checkNotNull(module.provideView(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PlayerContract.PlayerCallback> create(PlayerModule module,
                                                                       Provider<AllSongsFragment> provider) {
        return new ActivityStoreFactory(module, provider);
    }
}
