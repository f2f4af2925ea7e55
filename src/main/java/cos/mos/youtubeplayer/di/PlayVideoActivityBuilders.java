/*
 * Injector and abstract builder types for NewYoutubeFragment; the top-level component's
 * SearchSubcomponentBuilder extends this builder.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.fragments.NewYoutubeFragment;

import dagger.android.AndroidInjector;

public abstract class PlayVideoActivityBuilders {
    public interface PlayVideoSubcomponent extends AndroidInjector<NewYoutubeFragment> {

        abstract class Builder extends AndroidInjector.Builder<NewYoutubeFragment> {}
    }
}
