/*
 * Extends the shared player contract for browsing: the presenter adds a query getter, restore from
 * a Bundle, and constants for bundle keys and item types.
 */
package cos.mos.youtubeplayer.record.contract;

import android.os.Bundle;

public interface BrowseContract {

    interface BrowsePresenter extends PlayerContract.PlayerController {
        /**
         * The two type values are distinct single bits, so they never collide.
         */
        int TYPE_FOLDER = 0x00000001;
        int TYPE_ARTIST = 0x00000002;
        String TYPE_KEY = "type";
        String DATA_KEY = "data";

        String getQuery();

        void restoreState(Bundle savedInstanceState);
    }

    interface BrowseView extends PlayerContract.PlayerCallback {

        void showEmpty();
    }
}
