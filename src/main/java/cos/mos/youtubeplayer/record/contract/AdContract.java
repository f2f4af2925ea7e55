package cos.mos.youtubeplayer.record.contract;

import android.net.Uri;

import com.facebook.ads.NativeAd;

import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.utils.ValueCallback;

public interface AdContract {

    interface AdPresenter {
        void loadAd();

        void refreshAd();

        void destroyAd();

        void setAdSong(Song song, boolean scroll);

        void setAdIndex(int index);

        void setAdProgress(int progress);

        void cancelAd();

        void setAdDelay(int intDelay);

        void setAdVisible(boolean allowed);

        boolean isAdLoaded();

        boolean isAdShown();

        boolean isAdClickable();

        boolean isAdEnabled();

        String getAdText();

        String getAdTitle();

        void skipAd();

        void pauseAd();

        void resumeAd();

        void setAdTitle(String title);

        Uri getAdUri();
    }

    interface  AdView extends ValueCallback<AdPresenter> {
        void showAdSong(String id, String index, Song song);

        void showAdProgress(int progress);

        void showAdTitle(String title);

        void showAdData(String id, String index, int count);

        void showAdLoading();

        void hideAdLoading();

        void showNativeAd(NativeAd ad);

        void showAdContent();

        void hideAdContent();

        void showAdStatus();

        void showAdFooter();

        void hideAd();

        void showAdMessage();

        void showAdError();

        void showAdPlaceholder();

        void showAdImpression();

        void showAdClicked();

        void showAdClosed();

        void showAdReward();

        void showAdSkipped();
    }
}
