/*
 * Dagger factory that returns the module's view on each get call. Preconditions rejects a null
 * result with a NullPointerException carrying the given message, because provideView is not marked
 * nullable.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.MusicListContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ListItemPresenterModule_ProvideViewFactory implements Factory<MusicListContract.MusicListPresenter> {
    private final ListItemPresenterModule module;

    public ListItemPresenterModule_ProvideViewFactory(ListItemPresenterModule module) {
        this.module = module;
    }

    @Override
    public MusicListContract.MusicListPresenter get() {
        // The same module instance is asked every time, so each get returns whatever view the
        // module holds.
        return Preconditions.checkNotNull(module.provideView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    //Creates a factory for the view provided by the module
    public static Factory<MusicListContract.MusicListPresenter>
    create(ListItemPresenterModule module) {
        return new ListItemPresenterModule_ProvideViewFactory(module);
    }
}
