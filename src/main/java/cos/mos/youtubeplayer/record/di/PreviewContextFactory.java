/*
 * Each get asks the FoldersFragment provider for a fragment and returns the context that
 * RecordPreviewModule2 derives from it.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.ui.FoldersFragment;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreviewContextFactory implements Factory {

    private final RecordPreviewModule2 module;
    private final Provider<FoldersFragment> activity;

    public PreviewContextFactory(RecordPreviewModule2 module,
            Provider<FoldersFragment> activity) {
        this.module = module;
        this.activity = activity;
    }

    public static Factory<Context> create(RecordPreviewModule2 module,
            Provider<FoldersFragment> activity) {
        return new PreviewContextFactory(module, activity);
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
