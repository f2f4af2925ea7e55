/*
 * Sets a SearchActivity's presenter field from a SearchPresenter provider;
 * DaggerSearchActivityComponent builds it and delegates inject to it.
 */
package cos.mos.youtubeplayer;

import cos.mos.youtubeplayer.presenter.SearchPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchActivityInjector implements MembersInjector<SearchActivity> {
  private final Provider<SearchPresenter> presenterProvider;

  public SearchActivityInjector(Provider<SearchPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SearchActivity> create(
      Provider<SearchPresenter> presenterProvider) {
    return new SearchActivityInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get again, taking whatever the provider returns then.
    instance.presenter = presenterProvider.get();
  }
}
