/*
 * Contract for the recording preview and mixing screen. MainPresenter starts from a saved Bundle,
 * plays and seeks, adjusts vocal delay and volume and background volume, and saves, discards or
 * re-records. MainView is told about play state, duration, generation progress, the save and
 * progress dialogs, an ad and the tutorial.
 */
package cos.mos.youtubeplayer.record.contract;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.ads.NativeAd;

public interface MainContract {

    interface MainPresenter {
        void release();

        void togglePlayPause();

        void requestSave();

        void discard();

        void rerecord();

        void start(Bundle savedInstanceState, boolean loaded);

        void setVocalDelay(int size);

        void setVocalVolume(int position);

        boolean isPlaying();

        Uri getAlbumArtUri();

        void save(String title);

        String getSongTitle();

        void seekTo(int index);

        void setBgmVolume(int count);

        int getDurationSeconds();
    }

    interface MainView {
        void updatePlayState();

        void updateDuration();

        void showProgress(String id, String index, int count);

        void showMainAd(NativeAd ad);

        void showGenerateProgress(int index);

        void finish();

        void showSaveDialog();

        void showProgressDialog();

        void dismissProgressDialog();

        void showTutorial();
    }
}
