/*
 * Pairs an AndroidInjector for DetailSongsFragment with an abstract Dagger builder type nested
 * inside it.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.ui.DetailSongsFragment;

import dagger.android.AndroidInjector;

public abstract class RecordPreviewBindingModule {

    public interface RecordPreviewSubcomponentBuilder extends AndroidInjector<DetailSongsFragment> {
        abstract class BuilderImpl extends AndroidInjector.Builder<DetailSongsFragment> {}
    }
}
