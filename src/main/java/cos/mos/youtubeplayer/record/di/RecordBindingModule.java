/*
 * Pairs an AndroidInjector for ArtistsFragment with an abstract Dagger builder type nested inside
 * it.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.ui.ArtistsFragment;

import dagger.android.AndroidInjector;

public abstract class RecordBindingModule {

    public interface RecordSubcomponentBuilder extends AndroidInjector<ArtistsFragment> {
        abstract class BuilderImpl extends AndroidInjector.Builder<ArtistsFragment> {}
    }
}
