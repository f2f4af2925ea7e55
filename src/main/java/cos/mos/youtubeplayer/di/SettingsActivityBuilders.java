/*
 * Declares the injector for NewPlaylistItemFragment and the abstract builder that is seeded with
 * that fragment before build().
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.fragments.NewPlaylistItemFragment;

import dagger.android.AndroidInjector;

public abstract class SettingsActivityBuilders {
    public interface SettingsSubcomponent extends AndroidInjector<NewPlaylistItemFragment> {

        abstract class Builder extends AndroidInjector.Builder<NewPlaylistItemFragment> {}
    }
}
