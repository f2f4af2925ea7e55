package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.PlayerContract.PlayerCallback;

public final class AllSongsPresenterFactory implements dagger.a.c_2 {
  private final dagger.a_2<AllSongsPresenter> membersInjector;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<PlayerCallback> callbackProvider;

  public AllSongsPresenterFactory(
      dagger.a_2<AllSongsPresenter> membersInjector,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<PlayerCallback> callbackProvider) {
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
    this.callbackProvider = callbackProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public AllSongsPresenter get() {
    return dagger.a.f.a(
        membersInjector, new AllSongsPresenter(contextProvider.b(), callbackProvider.b()));
  }

  public static dagger.a.c_2<AllSongsPresenter> create(
      dagger.a_2<AllSongsPresenter> membersInjector,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<PlayerCallback> callbackProvider) {
    return new AllSongsPresenterFactory(membersInjector, contextProvider, callbackProvider);
  }
}
