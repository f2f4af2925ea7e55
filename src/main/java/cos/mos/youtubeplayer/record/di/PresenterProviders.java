/*
 * Bindings for the recorded-song player: PlayRecordFragment is itself the RecordView, and
 * PlayRecordPresenter is returned as the RecordPresenter.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.RecordContract;
import cos.mos.youtubeplayer.record.presenter.PlayRecordPresenter;
import cos.mos.youtubeplayer.record.ui.PlayRecordFragment;

class PresenterProviders {

    Context provideContext(PlayRecordFragment fragment) {
        // Widens to the application context, so the injected Context is not tied to the fragment's
        // lifetime.
        return fragment.getContext().getApplicationContext();
    }

    RecordContract.RecordView provideView(PlayRecordFragment fragment) {
        return fragment;
    }

    RecordContract.RecordPresenter providePresenter(PlayRecordPresenter presenter) {
        return presenter;
    }
}
