/*
 * Declares the AndroidInjector type for MusicListFragment and its abstract Builder, which
 * DaggerActivityComponent subclasses to make one injector per fragment.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.fragments.MusicListFragment;

import dagger.android.AndroidInjector;

public abstract class ActivityInjectorModule {

    public interface ActivityInjector extends AndroidInjector<MusicListFragment> {

        public abstract class ActivityInjectorBuilder extends AndroidInjector.Builder<MusicListFragment> {}
    }
}
