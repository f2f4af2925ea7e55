package cos.mos.youtubeplayer.record.contract;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.ads.NativeAd;

public interface MainContract {

    interface MainPresenter {
        void loadMain();

        void startMain();

        void stopMain();

        void pauseMain();

        void resumeMain();

        void restoreMain(Bundle savedInstanceState, boolean loaded);

        void setMainSize(int size);

        void setMainPosition(int position);

        boolean isMainReady();

        Uri getMainUri();

        void setMainTitle(String title);

        String getMainTitle();

        void setMainIndex(int index);

        void setMainCount(int count);

        int getMainCount();
    }

    interface MainView {
        void showMainLoading();

        void hideMainLoading();

        void showMainData(String id, String index, int count);

        void showMainAd(NativeAd ad);

        void showMainIndex(int index);

        void showMainEmpty();

        void hideMainEmpty();

        void showMainContent();

        void showMainError();

        void hideMainError();
    }
}
