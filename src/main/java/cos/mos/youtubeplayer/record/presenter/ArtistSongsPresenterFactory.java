/*
 * Builds ArtistSongsPresenter instances for Dagger: each get call constructs a fresh presenter
 * from the context and browse view providers and runs the members injector on it before returning
 * it. create is a static constructor for the factory and b delegates to get.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.BrowseContract.BrowseView;

public final class ArtistSongsPresenterFactory implements dagger.internal.Factory {
  private final dagger.MembersInjector<ArtistSongsPresenter> membersInjector;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<BrowseView> viewProvider;

  public ArtistSongsPresenterFactory(
      dagger.MembersInjector<ArtistSongsPresenter> membersInjector,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<BrowseView> viewProvider) {
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  public Object b() {
    return get();
  }

  /**
   * Both providers are consulted on every call, so each presenter gets whatever instances they
   * supply at that moment.
   */
  public ArtistSongsPresenter get() {
    return dagger.internal.MembersInjectors.injectMembers(
        membersInjector, new ArtistSongsPresenter(contextProvider.get(), viewProvider.get()));
  }

  public static dagger.internal.Factory<ArtistSongsPresenter> create(
      dagger.MembersInjector<ArtistSongsPresenter> membersInjector,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<BrowseView> viewProvider) {
    return new ArtistSongsPresenterFactory(membersInjector, contextProvider, viewProvider);
  }
}
