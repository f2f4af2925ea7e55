/*
 * Bindings for the preview screen: RecordPreviewFragment supplies the context and is itself the
 * MainView, and RecordPreviewPresenter is returned as the MainPresenter. ContextFactory3,
 * ViewFactory3 and PresenterFactory3 call these methods.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.MainContract;
import cos.mos.youtubeplayer.record.presenter.RecordPreviewPresenter;
import cos.mos.youtubeplayer.record.ui.RecordPreviewFragment;

class ListProviders {

    Context provideContext(RecordPreviewFragment fragment) {
        return fragment.getContext();
    }

    MainContract.MainView provideView(RecordPreviewFragment fragment) {
        return fragment;
    }

    MainContract.MainPresenter providePresenter(RecordPreviewPresenter presenter) {
        return presenter;
    }
}
