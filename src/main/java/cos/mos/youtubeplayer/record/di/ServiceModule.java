/*
 * Binding methods for the ArtistsFragment subcomponent: the fragment supplies its own Context and
 * serves as the ListView, and an ArtistsPresenter serves as the ListPresenter. None of the methods
 * keeps state.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.ListContract;
import cos.mos.youtubeplayer.record.presenter.ArtistsPresenter;
import cos.mos.youtubeplayer.record.ui.ArtistsFragment;

class ServiceModule {

    Context provideServiceContext(ArtistsFragment fragment) {
        return fragment.getContext();
    }

    ListContract.ListPresenter provideServiceStore(ArtistsPresenter presenter) {
        return presenter;
    }

    ListContract.ListView provideServiceCache(ArtistsFragment fragment) {
        return fragment;
    }
}
