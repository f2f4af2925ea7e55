/*
 * Dagger members injector for ArtistsFragment. It keeps a Provider of ListPresenter, and on each
 * injectMembers call it throws NullPointerException for a null fragment or else assigns one
 * provider.get() result to the fragment's package-private presenter field. create wraps the
 * constructor.
 */
package cos.mos.youtubeplayer.record.ui;

import cos.mos.youtubeplayer.record.contract.ListContract.ListPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ArtistsFragmentMembersInjector implements MembersInjector<ArtistsFragment> {
  private final Provider<ListPresenter> presenterProvider;

  public ArtistsFragmentMembersInjector(Provider<ListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ArtistsFragment> create(Provider<ListPresenter> presenterProvider) {
    return new ArtistsFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ArtistsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
