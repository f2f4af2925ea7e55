/*
 * Dagger members injector for DetailSongsFragment. It stores a Provider of BrowsePresenter, and
 * each injectMembers call throws NullPointerException for a null fragment or else sets the
 * fragment's package-private presenter field to one provider.get() result. create is a static
 * factory for the constructor.
 */
package cos.mos.youtubeplayer.record.ui;

import cos.mos.youtubeplayer.record.contract.BrowseContract.BrowsePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailSongsFragmentMembersInjector implements MembersInjector<DetailSongsFragment> {
  private final Provider<BrowsePresenter> presenterProvider;

  public DetailSongsFragmentMembersInjector(Provider<BrowsePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DetailSongsFragment> create(Provider<BrowsePresenter> presenterProvider) {
    return new DetailSongsFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DetailSongsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
