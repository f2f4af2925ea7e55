/*
 * Dagger factory for RecordPresenter. Each get or newInstance call builds a presenter from the
 * context and view providers, then runs the members injector on it. In
 * RecordPresenterMembersInjector that injector calls attachView so the view receives the
 * presenter. create wraps the injector and both providers.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.AdContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class RecordPresenterFactory implements Factory {
    private final MembersInjector<RecordPresenter> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<AdContract.AdView> viewProvider;

    @Override
    public Object get() {
        return newInstance();
    }

    public RecordPresenterFactory(MembersInjector<RecordPresenter> membersInjector, Provider<Context> contextProvider, Provider<AdContract.AdView> viewProvider) {
        this.membersInjector = membersInjector;
        this.contextProvider = contextProvider;
        this.viewProvider = viewProvider;
    }

    public RecordPresenter newInstance() {
        // Injection runs only after construction, so attachView receives a fully built presenter.
        return MembersInjectors.injectMembers(membersInjector, new RecordPresenter(contextProvider.get(), viewProvider.get()));
    }

    public static Factory<RecordPresenter> create(MembersInjector<RecordPresenter> membersInjector, Provider<Context> contextProvider, Provider<AdContract.AdView> viewProvider) {
        return new RecordPresenterFactory(membersInjector, contextProvider, viewProvider);
    }
}
