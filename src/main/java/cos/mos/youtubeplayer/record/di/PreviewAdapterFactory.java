/*
 * Adapts RecordPreviewModule2.provideAdapter to a Dagger Factory: each get pulls a
 * FoldersPresenter from the given provider and returns it typed as DetailContract.DetailPresenter.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.DetailContract;
import cos.mos.youtubeplayer.record.presenter.FoldersPresenter;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreviewAdapterFactory implements Factory {

    private final RecordPreviewModule2 module;
    private final Provider<FoldersPresenter> adapterProvider;

    public PreviewAdapterFactory(RecordPreviewModule2 module,
            Provider<FoldersPresenter> adapterProvider) {
        this.module = module;
        this.adapterProvider = adapterProvider;
    }

    /**
     * Static shortcut for the constructor that returns the instance typed as a Factory of
     * DetailPresenter.
     */
    public static Factory<DetailContract.DetailPresenter> create(RecordPreviewModule2 module,
            Provider<FoldersPresenter> adapterProvider) {
        return new PreviewAdapterFactory(module, adapterProvider);
    }

    @Override
    public DetailContract.DetailPresenter get() {
        // If the module returns null, checkNotNull throws NullPointerException with this message,
        // so callers never receive null.
        return Preconditions
                .checkNotNull(
                        module.provideAdapter(adapterProvider.get()),
                        "Cannot return null from a non-@Nullable @Provides method");
    }
}
