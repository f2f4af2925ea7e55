/*
 * Injector and abstract builder types for WebViewSearchFragment, extended by the top-level
 * component's PlayVideoSubcomponentBuilder.
 */
package cos.mos.youtubeplayer.di;

import cos.mos.youtubeplayer.fragments.WebViewSearchFragment;

import dagger.android.AndroidInjector;

public abstract class VideoListActivityBuilders {
    public interface VideoListSubcomponent extends AndroidInjector<WebViewSearchFragment> {

        abstract class Builder extends AndroidInjector.Builder<WebViewSearchFragment> {}
    }
}
