/*
 * Dagger members injector that assigns a presenter from its provider to a PlayRecordFragment's
 * package-private field.
 */
package cos.mos.youtubeplayer.record.ui;

import cos.mos.youtubeplayer.record.contract.RecordContract.RecordPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayRecordFragmentMembersInjector implements MembersInjector<PlayRecordFragment> {
  private final Provider<RecordPresenter> presenterProvider;

  public PlayRecordFragmentMembersInjector(Provider<RecordPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PlayRecordFragment> create(Provider<RecordPresenter> presenterProvider) {
      return new PlayRecordFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PlayRecordFragment instance) {
    // A null target is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() on each call, so scoping depends on how the provider was bound.
    instance.presenter = presenterProvider.get();
  }
}
