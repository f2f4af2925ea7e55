/*
 * Contract for playing back recorded songs. The presenter takes a queue and a start position, then
 * handles seek, play/pause, next and previous, and exposes position, duration and display texts.
 * It can share, delete or close. The view redraws on request and starts the Intents the presenter
 * hands it.
 */
package cos.mos.youtubeplayer.record.contract;

import android.content.Intent;
import android.net.Uri;

import cos.mos.youtubeplayer.record.model.RecordedSong;

import java.util.List;

public interface RecordContract {

    interface RecordPresenter {
        void setQueue(List<RecordedSong> list, int position);

        void release();

        void seekTo(int pos);

        void togglePlayPause();

        void next();

        void previous();

        int getDuration();

        int getPosition();

        String getPositionText();

        String getDurationText();

        String getTimestamp();

        Uri getArtwork();

        String getName();

        boolean isPlaying();

        void share();

        void delete();

        void close();

        void pause();
    }

    interface RecordView {
        void showSong();

        void updateProgress();

        void startIntent(Intent intent);

        void updatePlayState();

        void finishView();
    }
}
