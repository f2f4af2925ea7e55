/*
 * Declares the Dagger Android injector type for YoutubeListFragment, together with an abstract
 * builder that extends AndroidInjector.Builder for that fragment.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.fragments.YoutubeListFragment;
import dagger.android.AndroidInjector;

public abstract class FragmentBindings {

    // Injector for YoutubeListFragment together with its builder.
    public interface SubcomponentBuilder extends AndroidInjector<YoutubeListFragment> {

        abstract class BaseBuilder extends AndroidInjector.Builder<YoutubeListFragment> {
        }
    }
}
