/*
 * Sets a YoutubeListActivity's fragmentInjector field from a provider of a support-fragment
 * DispatchingAndroidInjector; supportFragmentInjector then returns that value.
 */
package cos.mos.youtubeplayer;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Provider;

public final class YoutubeListActivityInjector
    implements MembersInjector<YoutubeListActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider;

  public YoutubeListActivityInjector(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<YoutubeListActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider) {
    return new YoutubeListActivityInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(YoutubeListActivity instance) {
    // A null activity fails at once with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every call, so each injection stores its current result in the
    // package-visible field.
    instance.fragmentInjector = androidInjectorProvider.get();
  }
}
