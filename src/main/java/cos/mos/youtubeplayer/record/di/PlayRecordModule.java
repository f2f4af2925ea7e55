package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.ui.PlayRecordFragment;

import dagger.android.AndroidInjector;

/**
 * Holds a dagger.android injector interface for PlayRecordFragment, with a nested abstract builder
 * extending AndroidInjector.Builder.
 */
public abstract class PlayRecordModule {
    public interface PlayRecordBuilder extends AndroidInjector<PlayRecordFragment> {
        abstract class PlayRecordBuilderImpl extends AndroidInjector.Builder<PlayRecordFragment> {
        }
    }
}
