/*
 * Dagger members injector for PlaylistFragment: it first supplies the child-fragment injector
 * inherited from DaggerFragment, then the package-private presenter field, each from its own
 * Provider.
 */
package cos.mos.youtubeplayer.fragments;

import cos.mos.youtubeplayer.contract.TrackContract;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Provider;

public final class PlaylistFragment_MembersInjector implements MembersInjector<PlaylistFragment> {
  private final Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>> androidInjectorProvider;

  private final Provider<TrackContract.TrackView> presenterProvider;

  public PlaylistFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>> androidInjectorProvider,
      Provider<TrackContract.TrackView> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PlaylistFragment> create(
      Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>> androidInjectorProvider,
      Provider<TrackContract.TrackView> presenterProvider) {
    return new PlaylistFragment_MembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(PlaylistFragment instance) {
    // A null fragment is rejected before either provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited DaggerFragment field is filled before the fragment's own presenter field.
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, androidInjectorProvider);
    instance.presenter = presenterProvider.get();
  }
}
