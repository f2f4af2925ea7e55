/*
 * Contract for a component that injects NewPlaylistItemActivity; its factory takes a
 * PlayVideoActivity, returns itself for chaining, then builds the component.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.PlayVideoActivity;

public interface NewPlaylistItemComponent {

    interface NewPlaylistItemComponentFactory {
        NewPlaylistItemComponentFactory playVideoActivity(PlayVideoActivity playVideoActivity);

        NewPlaylistItemComponent build();
    }

    void inject(NewPlaylistItemActivity newPlaylistItemActivity);
}
