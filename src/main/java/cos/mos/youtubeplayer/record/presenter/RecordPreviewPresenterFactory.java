/*
 * Dagger factory that builds a new RecordPreviewPresenter on each get(), reading the context and
 * the view from their providers at that moment. create() is a static wrapper over the constructor.
 * The factory sits in the presenter's package so it can reach the package-private constructor.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.MainContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordPreviewPresenterFactory implements Factory<RecordPreviewPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<MainContract.MainView> viewProvider;

  public RecordPreviewPresenterFactory(Provider<Context> contextProvider, Provider<MainContract.MainView> viewProvider) {
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public RecordPreviewPresenter get() {
    return new RecordPreviewPresenter(contextProvider.get(), viewProvider.get());
  }

  public static Factory<RecordPreviewPresenter> create(Provider<Context> contextProvider, Provider<MainContract.MainView> viewProvider) {
    return new RecordPreviewPresenterFactory(contextProvider, viewProvider);
  }
}
