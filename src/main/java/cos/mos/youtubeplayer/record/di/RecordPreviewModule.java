package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.ui.RecordListFragment;

import dagger.android.AndroidInjector;

/**
 * Holds a dagger.android injector interface for RecordListFragment, with a nested abstract builder
 * extending AndroidInjector.Builder.
 */
public abstract class RecordPreviewModule {

    public interface RecordPreviewBuilder extends AndroidInjector<RecordListFragment> {
        abstract class RecordPreviewBuilderImpl extends AndroidInjector.Builder<RecordListFragment> {
        }
    }
}
