/*
 * Sets a RecentActivity's presenter field from a RecentPresenter provider;
 * DaggerRecentActivityComponent builds it and delegates inject to it.
 */
package cos.mos.youtubeplayer;

import cos.mos.youtubeplayer.presenter.RecentPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class RecentActivityInjector implements MembersInjector<RecentActivity> {
  private final Provider<RecentPresenter> presenterProvider;

  public RecentActivityInjector(Provider<RecentPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RecentActivity> create(
      Provider<RecentPresenter> presenterProvider) {
    return new RecentActivityInjector(presenterProvider);
  }

  @Override
  public void injectMembers(RecentActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get again, taking whatever the provider returns then.
    instance.presenter = presenterProvider.get();
  }
}
