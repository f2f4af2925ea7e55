/*
 * Dagger members injector for MusicListFragment: injectMembers first hands the DaggerFragment base
 * class its child fragment injector provider, then assigns presenter from presenterProvider on
 * each call.
 */
package cos.mos.youtubeplayer.fragments;

import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.contract.PlayerContract.PlayerState;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import javax.inject.Provider;

public final class MusicListFragmentMembersInjector implements MembersInjector<MusicListFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider;

  private final Provider<PlayerState> presenterProvider;

  public MusicListFragmentMembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider,
      Provider<PlayerState> presenterProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MusicListFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> androidInjectorProvider,
      Provider<PlayerState> presenterProvider) {
    return new MusicListFragmentMembersInjector(androidInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MusicListFragment instance) {
    if (instance == null) {
      // A null fragment fails at once, before any provider is touched.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, androidInjectorProvider);
    // Writes the package-private field directly, which works because this class shares the
    // fragment's package.
    instance.presenter = presenterProvider.get();
  }
}
