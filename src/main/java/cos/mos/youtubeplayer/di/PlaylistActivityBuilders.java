/*
 * Injector and abstract builder types for SearchFragment, extended by the top-level component's
 * PlaylistSubcomponentBuilder.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.record.ui.SearchFragment;

import dagger.android.AndroidInjector;

public abstract class PlaylistActivityBuilders {
    public interface PlaylistSubcomponent extends AndroidInjector<SearchFragment> {

        abstract class Builder extends AndroidInjector.Builder<SearchFragment> {}
    }
}
