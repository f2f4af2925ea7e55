package cos.mos.youtubeplayer.record.contract;

import android.content.Intent;
import android.net.Uri;

import cos.mos.youtubeplayer.record.model.RecordedSong;

import java.util.List;

public interface RecordContract {

    interface RecordPresenter {
        void setQueue(List<RecordedSong> list, int position);

        void play();

        void seekTo(int pos);

        void next();

        void previous();

        void pause();

        int getPosition();

        int getDuration();

        String getTitle();

        String getArtist();

        String getAlbumName();

        Uri getArtwork();

        String getPath();

        boolean isPlaying();

        void shuffle();

        void repeat();

        void stopPlayback();

        void release();
    }

    interface RecordView {
        void showRecordLoading();

        void hideRecordLoading();

        void startIntent(Intent intent);

        void showError();

        void finishView();
    }
}
