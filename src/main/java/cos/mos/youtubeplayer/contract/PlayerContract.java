/*
 * Describes a list of playable tracks. PlayerState answers queries by index (title, artist,
 * license links, progress percent, playing flag) and takes start, retry, play-toggle and release
 * calls. PlayerListener is told when tracks have loaded, when one position's item, progress or
 * play state changes, and when the loading, failure or title display must be redrawn.
 */
package cos.mos.youtubeplayer.contract;

public interface PlayerContract {

    interface PlayerState{

        void release();

        boolean isLoading();

        boolean isLoadFailed();

        void openOrTogglePlay(int position);

        void start(String listName, String listTitle);

        void retry();

        int getCount();

        String getTitle(int index);

        String getArtistUrl(int index);

        String getLicenseUrl(int index);

        String getLicense(int index);

        String getArtist(int index);

        int getProgressPercent(int index);

        boolean isPlaying(int index);

        String getListTitle();
    }

    interface PlayerListener{

        void onTracksLoaded();

        void updateLoadingIndicator();

        void refreshItem(int adapterPosition);

        void refreshProgress(int adapterPosition);

        void updateFailedIndicator();

        void updateTitle();

        void refreshPlayState(int adapterPosition);
    }


}
