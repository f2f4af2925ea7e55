/*
 * Bindings for the recorded-songs list: RecordListFragment supplies the context and is itself the
 * AlbumView, and RecordedSongsPresenter is returned as the AlbumPresenter. ContextFactory,
 * ViewFactory and PresenterFactory call these methods.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.AlbumContract;
import cos.mos.youtubeplayer.record.presenter.RecordedSongsPresenter;
import cos.mos.youtubeplayer.record.ui.RecordListFragment;

public class PlayerProviders {

    Context provideContext(RecordListFragment fragment) {
        return fragment.getContext();
    }

    AlbumContract.AlbumView provideView(RecordListFragment fragment) {
        return fragment;
    }

    AlbumContract.AlbumPresenter providePresenter(RecordedSongsPresenter presenter) {
        return presenter;
    }
}
