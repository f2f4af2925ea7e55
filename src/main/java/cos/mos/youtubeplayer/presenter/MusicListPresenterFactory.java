/*
 * Builds a new MusicListPresenter on every get call, pulling a Context and a PlayerListener from
 * the two injected providers at that moment. Presenters therefore share nothing with each other
 * beyond what those providers return. create is a static shorthand for the constructor.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.contract.PlayerContract.PlayerListener;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicListPresenterFactory implements Factory<MusicListPresenter> {
  private final Provider<Context> contextProvider;
  private final Provider<PlayerListener> viewProvider;

  public MusicListPresenterFactory(Provider<Context> contextProvider, Provider<PlayerListener> viewProvider) {

    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public MusicListPresenter get() {
    return new MusicListPresenter(contextProvider.get(), viewProvider.get());
  }

  public static Factory<MusicListPresenter> create(Provider<Context> contextProvider, Provider<PlayerListener> viewProvider) {
    return new MusicListPresenterFactory(contextProvider, viewProvider);
  }
}
