/*
 * Creates a PlaylistPresenter for dependency injection by pulling a view and a context from their
 * providers on each request. Each get call builds a new presenter, and that presenter starts its
 * playlist load in its constructor.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.contract.TrackContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistPresenterFactory
        implements Factory<PlaylistPresenter> {
  private final Provider<TrackContract.TrackListener> viewProvider;
  
  private final Provider<Context> contextProvider;
  
  public PlaylistPresenterFactory(Provider<TrackContract.TrackListener> viewProvider, Provider<Context> contextProvider) {
    this.viewProvider = viewProvider;
    this.contextProvider = contextProvider;
  }
  
  @Override 
  public PlaylistPresenter get()  {
    return provideInstance();
  }

  public PlaylistPresenter provideInstance() {
    return new PlaylistPresenter(viewProvider.get(), contextProvider.get());
  }
  
  /**
   * Static entry point that returns a factory bound to the two providers; no presenter is made
   * until get is called.
   */
  public static Factory<PlaylistPresenter> create(Provider<TrackContract.TrackListener> viewProvider, Provider<Context> contextProvider) {  
    return new PlaylistPresenterFactory(viewProvider, contextProvider);
  }
}
