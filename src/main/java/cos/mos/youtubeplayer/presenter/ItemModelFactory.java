/*
 * Builds a new WebViewSearchPresenter on every get call. Each presenter receives the
 * PlaylistEditListener the injected provider returns at that moment; create is a static shorthand
 * for the constructor.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.PlaylistEditContract.PlaylistEditListener;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemModelFactory implements Factory<WebViewSearchPresenter> {
  private final Provider<PlaylistEditListener> modelProvider;

  public ItemModelFactory(Provider<PlaylistEditListener> modelProvider) {

    this.modelProvider = modelProvider;
  }

  @Override
  public WebViewSearchPresenter get() {
    return new WebViewSearchPresenter(modelProvider.get());
  }

  public static Factory<WebViewSearchPresenter> create(
      Provider<PlaylistEditListener> modelProvider) {
    return new ItemModelFactory(modelProvider);
  }
}
