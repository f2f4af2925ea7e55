package cos.mos.youtubeplayer.contract;

public interface PlayerContract {

    interface PlayerState{

        void play();

        boolean isPlaying();

        boolean isPaused();

        void setPosition(int progress);

        void saveTrack(String path, String browserId);

        void stop();

        int getCount();

        String getTitle(int index);

        String getThumbnail(int index);

        String getAlbum(int index);

        String getArtist(int index);

        String getUrl(int index);

        int getDuration(int index);

        boolean isCurrent(int index);

        String getCurrentTitle();
    }

    interface PlayerListener{

        void onPlayStarted();

        void onPlayStopped();

        void onTrackSelected(int adapterPosition);

        void onTrackRemoved(int adapterPosition);

        void onPaused();

        void onResumed();

        void onSeek(int progress);
    }


}
