/*
 * Sets the fragment injector field of PlayRecordActivity from the provider it was built with,
 * taking a new value from it on every injectMembers call.
 */
package cos.mos.youtubeplayer.record;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class PlayRecordActivityMembersInjector implements MembersInjector<PlayRecordActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  public PlayRecordActivityMembersInjector(Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    this.fragmentInjectorProvider = fragmentInjectorProvider;
  }

  public static MembersInjector<PlayRecordActivity> create(Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    return new PlayRecordActivityMembersInjector(fragmentInjectorProvider);
  }

  /**
   * Throws on a null activity before any provider call, so nothing is assigned in that case.
   */
  @Override
  public void injectMembers(PlayRecordActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.fragmentInjector = fragmentInjectorProvider.get();
  }
}
