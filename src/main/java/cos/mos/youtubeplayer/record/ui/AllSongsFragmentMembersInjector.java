/*
 * Dagger members injector for AllSongsFragment. It holds a Provider of PlayerController, and each
 * injectMembers call rejects a null fragment with NullPointerException or else writes one
 * provider.get() result into the fragment's package-private presenter field. create is a static
 * factory that calls the constructor.
 */
package cos.mos.youtubeplayer.record.ui;

import cos.mos.youtubeplayer.record.contract.PlayerContract.PlayerController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllSongsFragmentMembersInjector implements MembersInjector<AllSongsFragment> {
  private final Provider<PlayerController> presenterProvider;

  public AllSongsFragmentMembersInjector(Provider<PlayerController> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AllSongsFragment> create(Provider<PlayerController> presenterProvider) {
    return new AllSongsFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AllSongsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
