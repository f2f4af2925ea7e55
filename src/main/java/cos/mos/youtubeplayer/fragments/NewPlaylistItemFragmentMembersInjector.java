/*
 * Fills the playlist fragment's injected fields from two providers. injectMembers first hands the
 * child-fragment injector provider to the DaggerFragment base injector, then assigns the presenter
 * from its own provider.
 */
package cos.mos.youtubeplayer.fragments;

import cos.mos.youtubeplayer.contract.PlaylistContract;

public final class NewPlaylistItemFragmentMembersInjector implements dagger.MembersInjector<NewPlaylistItemFragment> {
  private final javax.inject.Provider<dagger.android.DispatchingAndroidInjector<android.support.v4.app.Fragment>> childInjectorProvider;
  private final javax.inject.Provider<PlaylistContract.PlaylistView> presenterProvider;

  public NewPlaylistItemFragmentMembersInjector(javax.inject.Provider<dagger.android.DispatchingAndroidInjector<android.support.v4.app.Fragment>> childInjectorProvider, javax.inject.Provider<PlaylistContract.PlaylistView> presenterProvider) {
    this.childInjectorProvider = childInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory that only wraps the constructor.
   */
  public static dagger.MembersInjector<NewPlaylistItemFragment> create(javax.inject.Provider<dagger.android.DispatchingAndroidInjector<android.support.v4.app.Fragment>> childInjectorProvider, javax.inject.Provider<PlaylistContract.PlaylistView> presenterProvider) {
    return new NewPlaylistItemFragmentMembersInjector(childInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(NewPlaylistItemFragment instance) {
    // A null fragment fails at once with a clear message instead of at the first field access.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childInjectorProvider);
    // get() is called on every injection, so the provider's scope decides whether fragments share
    // one presenter.
    instance.presenter = presenterProvider.get();
  }
}
