/*
 * Dagger factory that returns a fresh SearchPresenter from each get(), taking the context and view
 * from the providers at call time rather than at construction. The static create() only wraps the
 * constructor. Sharing the package lets the factory call the package-private constructor.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.ItemContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchPresenterFactory implements Factory<SearchPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<ItemContract.ItemView> viewProvider;

  public SearchPresenterFactory(Provider<Context> contextProvider, Provider<ItemContract.ItemView> viewProvider) {
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public SearchPresenter get() {
    return new SearchPresenter(contextProvider.get(), viewProvider.get());
  }

  public static Factory<SearchPresenter> create(Provider<Context> contextProvider, Provider<ItemContract.ItemView> viewProvider) {
    return new SearchPresenterFactory(contextProvider, viewProvider);
  }
}
