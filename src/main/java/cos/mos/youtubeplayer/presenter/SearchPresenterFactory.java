/*
 * Dagger factory that builds a new SearchPresenter on every get(). It pulls a search model and the
 * PlayVideoActivity from their providers, passes them to the constructor, and then runs the
 * members injector over the new instance before returning it.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.contract.SearchContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class SearchPresenterFactory implements Factory<SearchPresenter> {
    private final MembersInjector<SearchPresenter> membersInjector;
    private final Provider<SearchContract.VideoSearchPresenter> modelProvider;
    private final Provider<PlayVideoActivity> activityProvider;
    public SearchPresenterFactory(MembersInjector<SearchPresenter> membersInjector, Provider<SearchContract.VideoSearchPresenter> modelProvider, Provider<PlayVideoActivity> activityProvider) {
        this.membersInjector = membersInjector;
        this.modelProvider = modelProvider;
        this.activityProvider = activityProvider;
    }
    @Override
    public SearchPresenter get() {
        return newPresenter();
    }
    public SearchPresenter newPresenter() {
        // MembersInjectors.injectMembers returns the instance it injected, so callers receive the
        // presenter only after membersInjector has run on it.
        return MembersInjectors.injectMembers(membersInjector, new SearchPresenter(modelProvider.get(), activityProvider.get()));
    }
    public static Factory<SearchPresenter> create(MembersInjector<SearchPresenter> membersInjector, Provider<SearchContract.VideoSearchPresenter> modelProvider, Provider<PlayVideoActivity> activityProvider){
        return new SearchPresenterFactory(membersInjector, modelProvider, activityProvider);
    }
}
