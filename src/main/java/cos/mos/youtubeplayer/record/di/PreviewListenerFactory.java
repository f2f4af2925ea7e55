/*
 * Each get returns the provided FoldersFragment itself, passed through RecordPreviewModule2 as
 * DetailContract.DetailView, so a view request yields the same fragment the provider supplies.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.DetailContract;
import cos.mos.youtubeplayer.record.ui.FoldersFragment;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreviewListenerFactory implements Factory {

    private final RecordPreviewModule2 module;
    private final Provider<FoldersFragment> fragment;

    public PreviewListenerFactory(RecordPreviewModule2 module,
            Provider<FoldersFragment> activity) {
        this.module = module;
        this.fragment = activity;
    }

    public static Factory<DetailContract.DetailView> create(RecordPreviewModule2 module,
            Provider<FoldersFragment> activity) {
        return new PreviewListenerFactory(module, activity);
    }

    @Override
    public DetailContract.DetailView get() {
        // provideListener returns its argument unchanged, so this check fires only when the
        // fragment provider itself yields null.
        return Preconditions
                .checkNotNull(
                        module.provideListener(fragment.get()),
                        "Cannot return null from a non-@Nullable @Provides method");
    }
}
