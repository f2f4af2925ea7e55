/*
 * Sets a NewPlaylistItemActivity's fragmentInjector field from a provider of a support-fragment
 * DispatchingAndroidInjector, letting the activity pass that dispatcher to its fragments.
 */
package cos.mos.youtubeplayer;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Provider;

public final class NewPlaylistItemActivityInjector
    implements MembersInjector<NewPlaylistItemActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider;

  public NewPlaylistItemActivityInjector(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<NewPlaylistItemActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider) {
    return new NewPlaylistItemActivityInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(
      NewPlaylistItemActivity instance) {
    // A null activity fails at once with a NullPointerException instead of failing during the
    // assignment below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call; the field is written directly, so it cannot be
    // private.
    instance.fragmentInjector = androidInjectorProvider.get();
  }
}
