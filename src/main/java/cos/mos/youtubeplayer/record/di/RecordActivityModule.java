/*
 * Holds a dagger.android injector interface for FoldersFragment, with a nested abstract builder
 * extending AndroidInjector.Builder.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.ui.FoldersFragment;

import dagger.android.AndroidInjector;

public abstract class RecordActivityModule {
    public interface RecordActivityBuilder extends AndroidInjector<FoldersFragment> {
        abstract class RecordActivityBuilderImpl extends AndroidInjector.Builder<FoldersFragment> {
        }
    }
}
