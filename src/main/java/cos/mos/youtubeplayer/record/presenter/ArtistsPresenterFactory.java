/*
 * Builds ArtistsPresenter instances for Dagger: every get call constructs a new presenter from the
 * context and list view providers, applies the members injector and returns the result. create is
 * the static way to build the factory and b delegates to get.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.ListContract.ListView;

public final class ArtistsPresenterFactory implements dagger.internal.Factory {
  private final dagger.MembersInjector<ArtistsPresenter> membersInjector;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<ListView> viewProvider;

  public ArtistsPresenterFactory(
      dagger.MembersInjector<ArtistsPresenter> membersInjector,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<ListView> viewProvider) {
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  public Object b() {
    return get();
  }

  /**
   * A new presenter per call, so callers needing one shared presenter must keep the first result.
   */
  public ArtistsPresenter get() {
    return dagger.internal.MembersInjectors.injectMembers(
        membersInjector, new ArtistsPresenter(contextProvider.get(), viewProvider.get()));
  }

  public static dagger.internal.Factory<ArtistsPresenter> create(
      dagger.MembersInjector<ArtistsPresenter> membersInjector,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<ListView> viewProvider) {
    return new ArtistsPresenterFactory(membersInjector, contextProvider, viewProvider);
  }
}
