/*
 * Bindings for the all-songs screen: AllSongsFragment supplies the context and is itself the
 * PlayerCallback, and AllSongsPresenter is returned as the PlayerController. Each method returns
 * its argument or the argument's context.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.PlayerContract;
import cos.mos.youtubeplayer.record.presenter.AllSongsPresenter;
import cos.mos.youtubeplayer.record.ui.AllSongsFragment;

public class PlayerModule {

    Context provideContext(AllSongsFragment fragment) {
        return fragment.getContext();
    }

    PlayerContract.PlayerCallback provideView(AllSongsFragment fragment) {
        return fragment;
    }

    PlayerContract.PlayerController providePresenter(AllSongsPresenter presenter) {
        return presenter;
    }
}
