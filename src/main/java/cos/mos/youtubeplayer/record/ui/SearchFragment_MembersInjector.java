/*
 * Dagger members injector that sets SearchFragment's presenter field from a Provider of
 * ItemContract.ItemPresenter.
 */
package cos.mos.youtubeplayer.record.ui;

import cos.mos.youtubeplayer.record.contract.ItemContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragment_MembersInjector
    implements MembersInjector<SearchFragment> {
  private final Provider<ItemContract.ItemPresenter> presenterProvider;

  public SearchFragment_MembersInjector(Provider<ItemContract.ItemPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SearchFragment> create(
      Provider<ItemContract.ItemPresenter> presenterProvider) {
    return new SearchFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls presenterProvider.get() on each injection; whether that returns a shared presenter
    // depends on the binding's scope.
    instance.presenter = presenterProvider.get();
  }
}
