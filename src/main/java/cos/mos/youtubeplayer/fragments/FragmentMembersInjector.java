/*
 * Fills in the two injected fields of YoutubeListFragment from the providers held since
 * construction, so every injectMembers call pulls fresh values from them. The child fragment
 * injector is set through the DaggerFragment helper, and the presenter field is assigned directly
 * from its provider.
 */
package cos.mos.youtubeplayer.fragments;

import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.contract.TrackEditContract;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class FragmentMembersInjector implements MembersInjector<YoutubeListFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childInjectorProvider;

  private final Provider<TrackEditContract.TrackEditView> presenterProvider;

  public FragmentMembersInjector(Provider<DispatchingAndroidInjector<Fragment>> childInjectorProvider, Provider<TrackEditContract.TrackEditView> presenterProvider) {
    this.childInjectorProvider = childInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<YoutubeListFragment> create(Provider<DispatchingAndroidInjector<Fragment>> childInjectorProvider, Provider<TrackEditContract.TrackEditView> presenterProvider) {
    return new FragmentMembersInjector(childInjectorProvider, presenterProvider);
  }

  /**
   * Rejects a null target before touching any provider, so neither provider's get runs when the
   * NullPointerException is thrown.
   */
  @Override
  public void injectMembers(YoutubeListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(
        instance, childInjectorProvider);
    instance.presenter = presenterProvider.get();
  }
}
