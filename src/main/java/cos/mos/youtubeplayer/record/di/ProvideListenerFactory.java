/*
 * Each get returns the provided DetailSongsFragment itself, passed through PlayRecordModule2 as
 * BrowseContract.BrowseView, so a view request yields the same fragment the provider supplies.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.BrowseContract;
import cos.mos.youtubeplayer.record.ui.DetailSongsFragment;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideListenerFactory implements Factory {

    private final PlayRecordModule2 module;
    private final Provider<DetailSongsFragment> fragment;

    public ProvideListenerFactory(PlayRecordModule2 module,
            Provider<DetailSongsFragment> activity) {
        this.module = module;
        this.fragment = activity;
    }

    public static Factory<BrowseContract.BrowseView> create(PlayRecordModule2 module,
            Provider<DetailSongsFragment> activity) {
        return new ProvideListenerFactory(module, activity);
    }

    @Override
    public BrowseContract.BrowseView get() {
        // provideListener returns its argument unchanged, so this check fires only when the
        // fragment provider itself yields null.
        return Preconditions
                .checkNotNull(
                        module.provideListener(fragment.get()),
                        "Cannot return null from a non-@Nullable @Provides method");
    }
}
