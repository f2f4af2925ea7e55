/*
 * Builds a RecentPresenter from the activity and view providers, then runs the members injector on
 * it before returning it. With RecentPresenterMembersInjector that second step calls attachView,
 * so the view receives its presenter only after the constructor, including its init call, has
 * finished. Each get call creates a new presenter.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.contract.RecentContract.RecentView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class RecentPresenterFactory implements Factory<RecentPresenter> {
    /**
     * Applied to each new presenter after construction; here it is the step that connects the view
     * to the presenter.
     */
    private final MembersInjector<RecentPresenter> membersInjector;
    private final Provider<PlayVideoActivity> activityProvider;
    private final Provider<RecentView> viewProvider;

    public RecentPresenterFactory(MembersInjector<RecentPresenter> membersInjector,
                                  Provider<PlayVideoActivity> activityProvider,
                                  Provider<RecentView> viewProvider) {
        this.membersInjector = membersInjector;
        this.activityProvider = activityProvider;
        this.viewProvider = viewProvider;
    }

    @Override
    public RecentPresenter get() {
        return provideInstance();
    }

    public RecentPresenter provideInstance() {
        return MembersInjectors.injectMembers(membersInjector, new RecentPresenter(activityProvider.get(), viewProvider.get()));
    }

    public static Factory<RecentPresenter> create(MembersInjector<RecentPresenter> membersInjector,
                                                  Provider<PlayVideoActivity> activityProvider,
                                                  Provider<RecentView> viewProvider) {

        return new RecentPresenterFactory(membersInjector, activityProvider, viewProvider);
    }
}
