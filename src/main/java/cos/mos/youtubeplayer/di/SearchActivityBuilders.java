/*
 * Injector and abstract builder types for YoutubeListFragment; both components here subclass this
 * builder, each for one map entry.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.fragments.YoutubeListFragment;

import dagger.android.AndroidInjector;

public abstract class SearchActivityBuilders {
    public interface SearchSubcomponent extends AndroidInjector<YoutubeListFragment> {

        abstract class Builder extends AndroidInjector.Builder<YoutubeListFragment> {}
    }
}
