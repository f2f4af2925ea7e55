package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.ListContract.ListView;

public final class ArtistsPresenterFactory implements dagger.a.c_2 {
  private final dagger.a_2<ArtistsPresenter> membersInjector;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<ListView> viewProvider;

  public ArtistsPresenterFactory(
      dagger.a_2<ArtistsPresenter> membersInjector,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<ListView> viewProvider) {
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public ArtistsPresenter get() {
    return dagger.a.f.a(
        membersInjector, new ArtistsPresenter(contextProvider.b(), viewProvider.b()));
  }

  public static dagger.a.c_2<ArtistsPresenter> create(
      dagger.a_2<ArtistsPresenter> membersInjector,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<ListView> viewProvider) {
    return new ArtistsPresenterFactory(membersInjector, contextProvider, viewProvider);
  }
}
