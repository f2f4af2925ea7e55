/*
 * Sets a ListItemActivity's presenter field from a ListItemPresenterImpl provider;
 * DaggerListItemActivityComponent creates it through create and calls it from inject.
 */
package cos.mos.youtubeplayer;

import cos.mos.youtubeplayer.presenter.ListItemPresenterImpl;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ListItemActivityInjector implements MembersInjector<ListItemActivity> {
  private final Provider<ListItemPresenterImpl> presenterProvider;

  public ListItemActivityInjector(Provider<ListItemPresenterImpl> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ListItemActivity> create(
      Provider<ListItemPresenterImpl> presenterProvider) {
    return new ListItemActivityInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ListItemActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on each injection, so the activity receives what the provider yields at that
    // moment.
    instance.presenter = presenterProvider.get();
  }
}
