package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.ui.RecordPreviewFragment;

import dagger.android.AndroidInjector;

/**
 * Holds a dagger.android injector interface for RecordPreviewFragment, with a nested abstract
 * builder extending AndroidInjector.Builder.
 */
public abstract class RecordPreviewModuleX {
    public interface ListBuilder extends AndroidInjector<RecordPreviewFragment> {
        abstract class ListBuilderImpl extends AndroidInjector.Builder<RecordPreviewFragment> {
        }
    }
}
