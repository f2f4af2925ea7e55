/*
 * Builds a new ItemPresenter on every get call. Each presenter receives the TrackEditListener the
 * injected provider returns at that call; create is a static shorthand for the constructor.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.TrackEditContract.TrackEditListener;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemPresenterFactory implements Factory<ItemPresenter> {
  private final Provider<TrackEditListener> viewProvider;

  public ItemPresenterFactory(Provider<TrackEditListener> viewProvider) {

    this.viewProvider = viewProvider;
  }

  @Override
  public ItemPresenter get() {
    return new ItemPresenter(viewProvider.get());
  }

  public static Factory<ItemPresenter> create(
      Provider<TrackEditListener> viewProvider) {
    return new ItemPresenterFactory(viewProvider);
  }
}
