/*
 * Holds one PlayVideoActivity, passed in at construction, and hands it back through a
 * package-private getter.
 */
package cos.mos.youtubeplayer.utils;

import cos.mos.youtubeplayer.PlayVideoActivity;

public class ListActivityModule {

    PlayVideoActivity activity;

    public ListActivityModule(PlayVideoActivity activity) {
        this.activity = activity;
    }

    PlayVideoActivity getActivity() {
        return activity;
    }
}
