/*
 * Each get asks the DetailSongsFragment provider for a fragment and returns the context that
 * PlayRecordModule2 derives from it.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.ui.DetailSongsFragment;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideContextFactory implements Factory {

    private final PlayRecordModule2 module;
    private final Provider<DetailSongsFragment> activity;

    public ProvideContextFactory(PlayRecordModule2 module,
            Provider<DetailSongsFragment> activity) {
        this.module = module;
        this.activity = activity;
    }

    public static Factory<Context> create(PlayRecordModule2 module,
            Provider<DetailSongsFragment> activity) {
        return new ProvideContextFactory(module, activity);
    }

    @Override
    public Context get() {
        // A fragment that is not yet attached returns a null context from getContext, and
        // checkNotNull turns that into a NullPointerException here.
        return Preconditions
                .checkNotNull(
                        module.provideContext(activity.get()),
                        "Cannot return null from a non-@Nullable @Provides method");
    }
}
