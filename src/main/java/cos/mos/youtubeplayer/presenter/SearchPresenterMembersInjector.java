/*
 * Injects no fields into SearchPresenter; after rejecting a null instance with
 * NullPointerException, its only step is calling attachView.
 */
package cos.mos.youtubeplayer.presenter;

import dagger.MembersInjector;

public final class SearchPresenterMembersInjector implements MembersInjector<SearchPresenter> {
  public SearchPresenterMembersInjector() {}
  public static MembersInjector<SearchPresenter> create() {
    return new SearchPresenterMembersInjector();
  }
  @Override
  public void injectMembers(SearchPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.attachView();
  }
}
