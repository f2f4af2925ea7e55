/*
 * A Dagger Factory that turns the CC0MusicListActivity provider into a Context by handing the
 * activity to ContextModule.provideContext.
 */
package cos.mos.youtubeplayer.di;

import android.content.Context;

import cos.mos.youtubeplayer.CC0MusicListActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextFactory implements Factory<Context> {
    private final Provider<CC0MusicListActivity> activityProvider;

    public ContextFactory(Provider<CC0MusicListActivity> activityProvider) {
        this.activityProvider = activityProvider;
    }

    @Override
    public Context get() {
        // Reads the activity again on every call. If provideContext returns null, checkNotNull
        // throws a NullPointerException with this message. DaggerActivityComponent wraps this
        // factory in DoubleCheck, so there it runs only once.
        return Preconditions.checkNotNull(ContextModule.provideContext(activityProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(Provider<CC0MusicListActivity> activityProvider) {
        return new ContextFactory(activityProvider);
    }
}
