package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.ui.PlayRecordListFragment;

import dagger.android.AndroidInjector;

public abstract class PlayRecordBindingModule {

    public interface PlayRecordSubcomponentBuilder extends AndroidInjector<PlayRecordListFragment> {
        abstract class BuilderImpl extends AndroidInjector.Builder<PlayRecordListFragment> {}
    }
}
