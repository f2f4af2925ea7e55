/*
 * Adapts PlayRecordModule2.provideAdapter to a Dagger Factory: each get pulls an
 * ArtistSongsPresenter from the given provider and returns it typed as
 * BrowseContract.BrowsePresenter.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.BrowseContract;
import cos.mos.youtubeplayer.record.presenter.ArtistSongsPresenter;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAdapterFactory implements Factory {

    private final PlayRecordModule2 module;
    private final Provider<ArtistSongsPresenter> adapterProvider;

    public ProvideAdapterFactory(PlayRecordModule2 module,
            Provider<ArtistSongsPresenter> adapterProvider) {
        this.module = module;
        this.adapterProvider = adapterProvider;
    }

    /**
     * Static shortcut for the constructor that returns the instance typed as a Factory of
     * BrowsePresenter.
     */
    public static Factory<BrowseContract.BrowsePresenter> create(PlayRecordModule2 module,
            Provider<ArtistSongsPresenter> adapterProvider) {
        return new ProvideAdapterFactory(module, adapterProvider);
    }

    @Override
    public BrowseContract.BrowsePresenter get() {
        // If the module returns null, checkNotNull throws NullPointerException with this message,
        // so callers never receive null.
        return Preconditions
                .checkNotNull(
                        module.provideAdapter(adapterProvider.get()),
                        "Cannot return null from a non-@Nullable @Provides method");
    }
}
