/*
 * Declares the injector type for PlaylistFragment and its abstract builder, which the top-level
 * component subclasses to seed the fragment before build().
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.fragments.PlaylistFragment;

import dagger.android.AndroidInjector;

public abstract class FavoriteActivityBuilders {
    public interface FavoriteSubcomponent extends AndroidInjector<PlaylistFragment> {

        abstract class Builder extends AndroidInjector.Builder<PlaylistFragment> {}
    }
}
