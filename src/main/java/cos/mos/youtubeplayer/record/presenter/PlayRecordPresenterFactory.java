/*
 * Dagger factory for PlayRecordPresenter. Each get or newInstance call pulls the view and context
 * from their providers and builds a new presenter. create wraps the two providers in a factory
 * typed as Factory<PlayRecordPresenter>.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.RecordContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayRecordPresenterFactory implements Factory {
    private final Provider<RecordContract.RecordView> viewProvider;

    private final Provider<Context> contextProvider;

    @Override
    public Object get() {
        return newInstance();
    }

    public PlayRecordPresenterFactory(Provider<RecordContract.RecordView> viewProvider, Provider<Context> contextProvider) {
        this.viewProvider = viewProvider;
        this.contextProvider = contextProvider;
    }

    public PlayRecordPresenter newInstance() {
        // Providers are read at each call, not when the factory is built.
        return new PlayRecordPresenter(viewProvider.get(), contextProvider.get());
    }

    public static Factory<PlayRecordPresenter> create(Provider<RecordContract.RecordView> viewProvider, Provider<Context> contextProvider) {
        return new PlayRecordPresenterFactory(viewProvider, contextProvider);
    }
}
