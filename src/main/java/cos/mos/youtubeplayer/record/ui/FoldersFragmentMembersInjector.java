/*
 * Dagger members injector for FoldersFragment. It keeps a Provider of DetailPresenter, and each
 * injectMembers call throws NullPointerException for a null fragment or else assigns one
 * provider.get() result to the fragment's package-private presenter field. create wraps the
 * constructor.
 */
package cos.mos.youtubeplayer.record.ui;

import cos.mos.youtubeplayer.record.contract.DetailContract.DetailPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FoldersFragmentMembersInjector implements MembersInjector<FoldersFragment> {
  private final Provider<DetailPresenter> presenterProvider;

  public FoldersFragmentMembersInjector(Provider<DetailPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FoldersFragment> create(Provider<DetailPresenter> presenterProvider) {
    return new FoldersFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FoldersFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
