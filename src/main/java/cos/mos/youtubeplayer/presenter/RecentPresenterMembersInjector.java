/*
 * Completes a RecentPresenter after construction by calling attachView, which gives the view its
 * presenter; a null instance is rejected with a NullPointerException.
 */
package cos.mos.youtubeplayer.presenter;

import dagger.MembersInjector;

public final class RecentPresenterMembersInjector implements MembersInjector<RecentPresenter> {

  public RecentPresenterMembersInjector() {}

  public static MembersInjector<RecentPresenter> create() {
    return new RecentPresenterMembersInjector();
  }

  @Override
  public void injectMembers(RecentPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.attachView();
  }
}
