/*
 * Dagger module that keeps the view passed to its constructor and provides it wherever
 * MusicListContract.MusicListPresenter is injected, including the presenter's constructor.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.MusicListContract;

import dagger.Module;
import dagger.Provides;

@Module
public class ListItemPresenterModule {

    MusicListContract.MusicListPresenter view;

    public ListItemPresenterModule(MusicListContract.MusicListPresenter view) {
        this.view = view;
    }

    @Provides
    MusicListContract.MusicListPresenter provideView() {
        return view;
    }
}
