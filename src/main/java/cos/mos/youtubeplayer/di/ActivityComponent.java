/*
 * Injects CC0MusicListActivity; its builder must receive the activity before build(), and
 * DaggerActivityComponent enforces this.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.CC0MusicListActivity;

public interface ActivityComponent {
    void inject(CC0MusicListActivity activity);

    interface ActivityComponentBuilder {
        ActivityComponentBuilder activity(CC0MusicListActivity activity);

        ActivityComponent build();
    }
}
