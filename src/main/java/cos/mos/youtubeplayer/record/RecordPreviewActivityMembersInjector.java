package cos.mos.youtubeplayer.record;

import android.support.v4.app.g;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class RecordPreviewActivityMembersInjector implements MembersInjector<RecordPreviewActivity> {
  private final Provider<DispatchingAndroidInjector<g>> fragmentInjectorProvider;

  public RecordPreviewActivityMembersInjector(Provider<DispatchingAndroidInjector<g>> fragmentInjectorProvider) {
    this.fragmentInjectorProvider = fragmentInjectorProvider;
  }

  public static MembersInjector<RecordPreviewActivity> create(Provider<DispatchingAndroidInjector<g>> fragmentInjectorProvider) {
    return new RecordPreviewActivityMembersInjector(fragmentInjectorProvider);
  }

  @Override
  public void injectMembers(RecordPreviewActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.fragmentInjector = fragmentInjectorProvider.get();
  }
}
