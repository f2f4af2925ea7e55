/*
 * Supplies a Context by passing the AllSongsFragment from its provider to
 * PlayerModule.provideContext on every get(). The component wraps this factory in DoubleCheck, so
 * it runs once per subcomponent.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.ui.AllSongsFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityContextFactory implements Factory<Context> {

    private final PlayerModule module;

    private final Provider<AllSongsFragment> provider;

    public ActivityContextFactory(PlayerModule module,
                                              Provider<AllSongsFragment> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public Context get() {
        // A null from the module becomes a NullPointerException carrying this message, so a null
        // Context never reaches the presenter.
        return Preconditions.checkNotNull(module.provideContext(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(PlayerModule module,
                                                    Provider<AllSongsFragment> provider) {
        return new ActivityContextFactory(module, provider);
    }
}
