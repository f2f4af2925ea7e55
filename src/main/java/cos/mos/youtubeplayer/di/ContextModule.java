/*
 * Supplies the given activity's application context as the Context binding, rather than the
 * activity itself.
 */
package cos.mos.youtubeplayer.di;

import android.content.Context;

import cos.mos.youtubeplayer.CC0MusicListActivity;

public abstract class ContextModule {

    static Context provideContext(CC0MusicListActivity activity) {
        return activity.getApplicationContext();
    }
}
