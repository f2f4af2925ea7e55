/*
 * Injector and abstract builder types for DetailSongsFragment, extended by the top-level
 * component's RecordSubcomponentBuilder.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.record.ui.DetailSongsFragment;

import dagger.android.AndroidInjector;

public abstract class RecordActivityBuilders {
    public interface RecordSubcomponent extends AndroidInjector<DetailSongsFragment> {

        abstract class Builder extends AndroidInjector.Builder<DetailSongsFragment> {}
    }
}
