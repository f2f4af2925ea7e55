/*
 * Supplies the browse screen bindings: the context comes from DetailSongsFragment.getContext,
 * while the fragment and ArtistSongsPresenter are returned unchanged as BrowseView and
 * BrowsePresenter.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.BrowseContract;
import cos.mos.youtubeplayer.record.presenter.ArtistSongsPresenter;
import cos.mos.youtubeplayer.record.ui.DetailSongsFragment;

public class PlayRecordModule2 {

    Context provideContext(DetailSongsFragment activity) {
        return activity.getContext();
    }

    BrowseContract.BrowsePresenter provideAdapter(ArtistSongsPresenter adapter) {
        return adapter;
    }

    BrowseContract.BrowseView provideListener(DetailSongsFragment listener) {
        return listener;
    }
}
