/*
 * Sets the presenter field of RecordActivity from the provider passed at construction, taking a
 * new value from it on each injectMembers call.
 */
package cos.mos.youtubeplayer.record;

import cos.mos.youtubeplayer.record.presenter.RecordPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordActivityMembersInjector implements MembersInjector<RecordActivity> {
  private final Provider<RecordPresenter> presenterProvider;

  public RecordActivityMembersInjector(Provider<RecordPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RecordActivity> create(Provider<RecordPresenter> presenterProvider) {
    return new RecordActivityMembersInjector(presenterProvider);
  }

  /**
   * Throws on a null activity before taking a presenter from the provider.
   */
  @Override
  public void injectMembers(RecordActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
