/*
 * Injects YoutubeListActivity; its Builder needs activity(...) before build(), and
 * DaggerYoutubeListComponent enforces this.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.YoutubeListActivity;

public interface YoutubeListComponent
{
    interface Builder {
        YoutubeListComponent build();
        Builder activity(YoutubeListActivity settingsActivity);
    }

    void inject(YoutubeListActivity activity);

}
