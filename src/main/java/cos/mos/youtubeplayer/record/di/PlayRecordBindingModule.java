/*
 * Pairs an AndroidInjector for AllSongsFragment with an abstract Dagger builder type nested inside
 * it.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.ui.AllSongsFragment;

import dagger.android.AndroidInjector;

public abstract class PlayRecordBindingModule {

    public interface PlayRecordSubcomponentBuilder extends AndroidInjector<AllSongsFragment> {
        abstract class BuilderImpl extends AndroidInjector.Builder<AllSongsFragment> {}
    }
}
