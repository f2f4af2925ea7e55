/*
 * Supplies the folder preview bindings: the context comes from FoldersFragment.getContext, while
 * the fragment and FoldersPresenter are returned unchanged as DetailContract's view and presenter.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.DetailContract;
import cos.mos.youtubeplayer.record.presenter.FoldersPresenter;
import cos.mos.youtubeplayer.record.ui.FoldersFragment;

/**
 * Package-private, so only classes in this package, such as the Preview factories, can refer to
 * it.
 */
class RecordPreviewModule2 {

    Context provideContext(FoldersFragment activity) {
        return activity.getContext();
    }

    DetailContract.DetailPresenter provideAdapter(FoldersPresenter adapter) {
        return adapter;
    }

    DetailContract.DetailView provideListener(FoldersFragment listener) {
        return listener;
    }
}
