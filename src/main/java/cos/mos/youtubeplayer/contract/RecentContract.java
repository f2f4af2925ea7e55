package cos.mos.youtubeplayer.contract;

import cos.mos.youtubeplayer.presenter.RecentPresenter;
import cos.mos.youtubeplayer.utils.ItemListCallbacks;
import cos.mos.youtubeplayer.utils.ValueCallback;

public interface RecentContract {
    interface RecentPresenterApi extends ItemListCallbacks {
        int getVideoCount();

        RecentPresenter.RecentSection getSection(int position);
    }

    interface RecentView extends ValueCallback<RecentPresenterApi> {
        void showLoading();

        void hideLoading();

        void showError();

        void hideError();

        void showEmptyView();

        void hideEmptyView();

        void updateList();
    }
}
