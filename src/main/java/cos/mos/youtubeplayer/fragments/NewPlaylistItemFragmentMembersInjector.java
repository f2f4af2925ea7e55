package cos.mos.youtubeplayer.fragments;

import cos.mos.youtubeplayer.contract.PlaylistContract;

public final class NewPlaylistItemFragmentMembersInjector implements dagger.a_2<NewPlaylistItemFragment> {
  private final javax.a.a_2<dagger.android.c_2<android.support.v4.app.g>> childInjectorProvider;
  private final javax.a.a_2<PlaylistContract.PlaylistView> presenterProvider;

  public NewPlaylistItemFragmentMembersInjector(javax.a.a_2<dagger.android.c_2<android.support.v4.app.g>> childInjectorProvider, javax.a.a_2<PlaylistContract.PlaylistView> presenterProvider) {
    this.childInjectorProvider = childInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static dagger.a_2<NewPlaylistItemFragment> create(javax.a.a_2<dagger.android.c_2<android.support.v4.app.g>> childInjectorProvider, javax.a.a_2<PlaylistContract.PlaylistView> presenterProvider) {
    return new NewPlaylistItemFragmentMembersInjector(childInjectorProvider, presenterProvider);
  }

  @Override
  public void a(NewPlaylistItemFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    dagger.android.support.c_2.a(instance, childInjectorProvider);
    instance.presenter = presenterProvider.b();
  }
}
