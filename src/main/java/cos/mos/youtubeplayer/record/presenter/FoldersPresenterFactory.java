/*
 * Builds FoldersPresenter instances for Dagger: each get call creates a new presenter from the
 * context and detail view providers, passes it through the members injector and returns it.
 * Sharing the package lets it reach the package-private constructor, and create and b are thin
 * entry points over the constructor and get.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.DetailContract.DetailView;

public final class FoldersPresenterFactory implements dagger.internal.Factory {
  private final dagger.MembersInjector<FoldersPresenter> membersInjector;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<DetailView> viewProvider;

  public FoldersPresenterFactory(
      dagger.MembersInjector<FoldersPresenter> membersInjector,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<DetailView> viewProvider) {
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  public Object b() {
    return get();
  }

  public FoldersPresenter get() {
    // Members are injected only after construction completes.
    return dagger.internal.MembersInjectors.injectMembers(
        membersInjector, new FoldersPresenter(contextProvider.get(), viewProvider.get()));
  }

  public static dagger.internal.Factory<FoldersPresenter> create(
      dagger.MembersInjector<FoldersPresenter> membersInjector,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<DetailView> viewProvider) {
    return new FoldersPresenterFactory(membersInjector, contextProvider, viewProvider);
  }
}
