/*
 * Sets the fragment injector field of RecordPreviewActivity from the provider passed at
 * construction, taking a new value from it on every injectMembers call.
 */
package cos.mos.youtubeplayer.record;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class RecordPreviewActivityMembersInjector implements MembersInjector<RecordPreviewActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  public RecordPreviewActivityMembersInjector(Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    this.fragmentInjectorProvider = fragmentInjectorProvider;
  }

  public static MembersInjector<RecordPreviewActivity> create(Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    return new RecordPreviewActivityMembersInjector(fragmentInjectorProvider);
  }

  /**
   * Throws on a null activity before the provider is used, so no field is assigned in that case.
   */
  @Override
  public void injectMembers(RecordPreviewActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.fragmentInjector = fragmentInjectorProvider.get();
  }
}
