/*
 * Fills a CC0MusicListActivity's fragmentInjector field from a provider, so the activity can hand
 * out a dispatcher for injecting its support fragments.
 */
package cos.mos.youtubeplayer;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Provider;

public final class CC0MusicListActivityInjector
    implements MembersInjector<CC0MusicListActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider;

  public CC0MusicListActivityInjector(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  /**
   * Static factory with the same effect as the constructor; callers hold the result as a plain
   * MembersInjector.
   */
  public static MembersInjector<CC0MusicListActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider) {
    return new CC0MusicListActivityInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(
      CC0MusicListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every call, so each injection stores whatever the provider
    // returns at that moment; the field is assigned directly, so it must stay visible within this
    // package.
    instance.fragmentInjector = androidInjectorProvider.get();
  }
}
