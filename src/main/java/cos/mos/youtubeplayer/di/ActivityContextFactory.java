/*
 * Supplies a Context on demand. Each get() takes the current PlaylistFragment from the given
 * provider and passes it to ActivityContextModule, which returns that fragment's application
 * context. A null result is rejected with NullPointerException.
 */
package cos.mos.youtubeplayer.di;

import android.content.Context;

import cos.mos.youtubeplayer.fragments.PlaylistFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityContextFactory implements Factory<Context> {
    private final Provider<PlaylistFragment> provider;

    public ActivityContextFactory(Provider<PlaylistFragment> provider) {
        this.provider = provider;
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(
                ActivityContextModule.provideActivityContext(provider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Needs no module instance, because ActivityContextModule's provider method is static.
     */
    public static Factory<Context> create(Provider<PlaylistFragment> provider) {
        return new ActivityContextFactory(provider);
    }
}
