/*
 * Dagger factory that builds ListItemPresenterImpl. get constructs a new presenter from the view
 * and activity providers on every call, then passes it through the supplied members injector; the
 * one in this package calls attach. The presenter's constructor therefore starts its database
 * loads before the view is given the presenter.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.contract.MusicListContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ListItemPresenterImpl_Factory implements Factory<ListItemPresenterImpl> {
    private final MembersInjector<ListItemPresenterImpl> membersInjector;
    private final Provider<MusicListContract.MusicListPresenter> viewProvider;
    private final Provider<PlayVideoActivity> activityProvider;

    public ListItemPresenterImpl_Factory(MembersInjector<ListItemPresenterImpl> membersInjector,
                                         Provider<MusicListContract.MusicListPresenter> viewProvider,
                                         Provider<PlayVideoActivity> activityProvider) {
        this.membersInjector = membersInjector;
        this.viewProvider = viewProvider;
        this.activityProvider = activityProvider;
    }

    @Override
    public ListItemPresenterImpl get() {
        // No instance is cached, so each call yields a separate presenter with its own
        // subscriptions.
        return createPresenter();
    }

    public ListItemPresenterImpl createPresenter() {
        return MembersInjectors.injectMembers(membersInjector, new ListItemPresenterImpl(viewProvider.get(), activityProvider.get()));
    }

    public static Factory<ListItemPresenterImpl> create(MembersInjector<ListItemPresenterImpl> membersInjector,
                                                     Provider<MusicListContract.MusicListPresenter>
            viewProvider,
                                                     Provider<PlayVideoActivity> activityProvider) {
        // Static entry point that wraps the three dependencies in a new factory.
        return new ListItemPresenterImpl_Factory(membersInjector, viewProvider, activityProvider);
    }
}
