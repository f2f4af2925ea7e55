/*
 * Sets a TopLevelActivity's fragmentInjector field from a provider of DispatchingAndroidInjector
 * for Fragment; build it with create or the constructor, then call injectMembers on each activity
 * instance.
 */
package cos.mos.youtubeplayer;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Provider;

public final class TopLevelActivityInjector
    implements MembersInjector<TopLevelActivity> {
  /**
   * Queried only inside injectMembers, not at construction.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider;

  public TopLevelActivityInjector(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<TopLevelActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider) {
    return new TopLevelActivityInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(TopLevelActivity instance) {
    // Null instances fail fast with a message instead of a bare field-access error.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get per call.
    instance.fragmentInjector = androidInjectorProvider.get();
  }
}
