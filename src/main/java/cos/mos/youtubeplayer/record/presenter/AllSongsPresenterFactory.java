/*
 * Builds AllSongsPresenter instances for Dagger: each get call creates a new presenter from the
 * context and callback providers, then passes it through the members injector before returning it.
 * create is the static way to obtain the factory, and b simply returns get().
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.PlayerContract.PlayerCallback;

public final class AllSongsPresenterFactory implements dagger.internal.Factory {
  private final dagger.MembersInjector<AllSongsPresenter> membersInjector;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<PlayerCallback> callbackProvider;

  public AllSongsPresenterFactory(
      dagger.MembersInjector<AllSongsPresenter> membersInjector,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<PlayerCallback> callbackProvider) {
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
    this.callbackProvider = callbackProvider;
  }

  public Object b() {
    return get();
  }

  /**
   * Injection runs after the constructor, so injected members are not yet set while the
   * constructor executes.
   */
  public AllSongsPresenter get() {
    return dagger.internal.MembersInjectors.injectMembers(
        membersInjector, new AllSongsPresenter(contextProvider.get(), callbackProvider.get()));
  }

  public static dagger.internal.Factory<AllSongsPresenter> create(
      dagger.MembersInjector<AllSongsPresenter> membersInjector,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<PlayerCallback> callbackProvider) {
    return new AllSongsPresenterFactory(membersInjector, contextProvider, callbackProvider);
  }
}
