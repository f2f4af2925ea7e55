/*
 * Dagger members injector that assigns a presenter from its provider to RecordListFragment's
 * @Inject field.
 */
package cos.mos.youtubeplayer.record.ui;

import cos.mos.youtubeplayer.record.contract.AlbumContract.AlbumPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordListFragmentMembersInjector implements MembersInjector<RecordListFragment> {
  private final Provider<AlbumPresenter> presenterProvider;

  public RecordListFragmentMembersInjector(Provider<AlbumPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RecordListFragment> create(Provider<AlbumPresenter> presenterProvider) {
      return new RecordListFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(RecordListFragment instance) {
    // A null target fails with an explicit message before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the package-private field directly, which requires this class to stay in the
    // fragment's package.
    instance.presenter = presenterProvider.get();
  }
}
