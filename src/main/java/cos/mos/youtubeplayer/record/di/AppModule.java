/*
 * Three binding methods used by the App factories. One derives the application Context from a
 * SearchFragment; the other two return their argument as the matching ItemContract type.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.ItemContract;
import cos.mos.youtubeplayer.record.presenter.SearchPresenter;
import cos.mos.youtubeplayer.record.ui.SearchFragment;

public class AppModule {

    Context provideContext(SearchFragment fragment) {
        return fragment.getContext().getApplicationContext();
    }

    ItemContract.ItemPresenter provideStore(SearchPresenter fragment) {
        return fragment;
    }

    ItemContract.ItemView provideCache(SearchFragment fragment) {
        return fragment;
    }
}
