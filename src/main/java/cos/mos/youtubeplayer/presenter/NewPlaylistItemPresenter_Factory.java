/*
 * A Dagger factory that builds a NewPlaylistItemPresenter on each get call, taking the activity
 * and view listener from their providers at that moment. It then runs the members injector on the
 * new instance before returning it. create is a static shorthand for the constructor and takes the
 * same three arguments.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.contract.PlaylistContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NewPlaylistItemPresenter_Factory implements Factory<NewPlaylistItemPresenter> {
    private final MembersInjector<NewPlaylistItemPresenter> membersInjector;
    private final Provider<PlayVideoActivity> activityProvider;
    private final Provider<PlaylistContract.PlaylistListener> viewProvider;

    public NewPlaylistItemPresenter_Factory(
            MembersInjector<NewPlaylistItemPresenter> membersInjector,
            Provider<PlayVideoActivity> activityProvider,
            Provider<PlaylistContract.PlaylistListener> viewProvider) {
        this.membersInjector = membersInjector;
        this.activityProvider = activityProvider;
        this.viewProvider = viewProvider;
    }

    @Override
    public NewPlaylistItemPresenter get() {
        // Members are injected only after the constructor returns, so the constructor and its init
        // call run before any injected field is set.
        return MembersInjectors.injectMembers(
                membersInjector,
                new NewPlaylistItemPresenter(activityProvider.get(), viewProvider.get()));
    }

    public static Factory<NewPlaylistItemPresenter> create(
            MembersInjector<NewPlaylistItemPresenter> membersInjector,
            Provider<PlayVideoActivity> activityProvider,
            Provider<PlaylistContract.PlaylistListener> viewProvider) {
        return new NewPlaylistItemPresenter_Factory(membersInjector, activityProvider, viewProvider);
    }
}
