/*
 * A pair of interfaces for a screen that plays a song, records over it, and shows lyrics, a
 * tutorial and a native ad. AdPresenter has commands for playback, recording, seeking, vocal
 * removal and delay, plus queries the view reads back. AdView has only void display callbacks, so
 * the presenter pushes state changes and the view pulls the details through those queries.
 */
package cos.mos.youtubeplayer.record.contract;

import android.net.Uri;

import com.facebook.ads.NativeAd;

import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.utils.ValueCallback;

public interface AdContract {

    interface AdPresenter {
        void togglePlayPause();

        void play();

        void toggleRecording();

        void setSong(Song song, boolean skipHint);

        void setAdIndex(int index);

        void seekTo(int progress);

        void toggleVocalRemoval();

        void setAdDelay(int intDelay);

        /**
         * Answer to AdView.requestRecordPermission, passed back as a plain boolean for granted or
         * refused.
         */
        void onRecordPermissionResult(boolean allowed);

        boolean isPlaying();

        boolean isVocalRemoved();

        boolean isRecording();

        boolean hasStartedRecording();

        String getAdText();

        String getLyric();

        void dontShowTutorialAgain();

        void release();

        void startRecording();

        void saveLyric(String title);

        Uri getAdUri();
    }

    /**
     * Through ValueCallback<AdPresenter>, the view type also takes an AdPresenter value.
     */
    interface  AdView extends ValueCallback<AdPresenter> {
        void openPreview(String id, String index, Song song);

        void setDuration(int progress);

        void showRecordedTime(String title);

        void showProgress(String id, String index, int count);

        void updateVocalRemoval();

        void updateRecordingState();

        void showNativeAd(NativeAd ad);

        void startCountdown();

        void hideAdContent();

        void finish();

        void showAdFooter();

        void updatePlayState();

        void disableControls();

        void disableControlsExceptRecord();

        void showLyric();

        void showTutorial();

        void showSongInfo();

        void requestRecordPermission();

        void hideAudioFocusHint();

        void showAudioFocusHint();
    }
}
