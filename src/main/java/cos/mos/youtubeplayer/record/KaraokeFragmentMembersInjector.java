/*
 * Sets the child fragment injector field of KaraokeFragment from the provider passed at
 * construction, taking a new value on every injectMembers call.
 */
package cos.mos.youtubeplayer.record;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class KaraokeFragmentMembersInjector implements MembersInjector<KaraokeFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childInjectorProvider;

  public KaraokeFragmentMembersInjector(Provider<DispatchingAndroidInjector<Fragment>> childInjectorProvider) {
    this.childInjectorProvider = childInjectorProvider;
  }

  public static MembersInjector<KaraokeFragment> create(Provider<DispatchingAndroidInjector<Fragment>> childInjectorProvider) {
    return new KaraokeFragmentMembersInjector(childInjectorProvider);
  }

  /**
   * Throws on a null target before asking the provider for a value.
   */
  @Override
  public void injectMembers(KaraokeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.childInjector = childInjectorProvider.get();
  }
}
