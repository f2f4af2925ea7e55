package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.BrowseContract.BrowseView;

public final class ArtistSongsPresenterFactory implements dagger.a.c_2 {
  private final dagger.a_2<ArtistSongsPresenter> membersInjector;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<BrowseView> viewProvider;

  public ArtistSongsPresenterFactory(
      dagger.a_2<ArtistSongsPresenter> membersInjector,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<BrowseView> viewProvider) {
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public ArtistSongsPresenter get() {
    return dagger.a.f.a(
        membersInjector, new ArtistSongsPresenter(contextProvider.b(), viewProvider.b()));
  }

  public static dagger.a.c_2<ArtistSongsPresenter> create(
      dagger.a_2<ArtistSongsPresenter> membersInjector,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<BrowseView> viewProvider) {
    return new ArtistSongsPresenterFactory(membersInjector, contextProvider, viewProvider);
  }
}
