/*
 * A Dagger factory that builds a new HomeFeedPresenter on each get call. It reads the Context and
 * view listener from their providers at that moment, not when the factory is created. create is a
 * static shorthand for the constructor.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.contract.ItemContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeFeedPresenter_Factory implements Factory<HomeFeedPresenter> {
    private final Provider<Context> contextProvider;
    private final Provider<ItemContract.ItemListener> viewProvider;

    public HomeFeedPresenter_Factory(
            Provider<Context> contextProvider, Provider<ItemContract.ItemListener> viewProvider) {
        this.contextProvider = contextProvider;
        this.viewProvider = viewProvider;
    }

    @Override
    public HomeFeedPresenter get() {
        return new HomeFeedPresenter(contextProvider.get(), viewProvider.get());
    }

    public static Factory<HomeFeedPresenter> create(
            Provider<Context> contextProvider, Provider<ItemContract.ItemListener> viewProvider) {
        return new HomeFeedPresenter_Factory(contextProvider, viewProvider);
    }
}
