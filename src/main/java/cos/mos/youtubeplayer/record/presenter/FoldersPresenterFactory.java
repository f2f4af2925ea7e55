package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;

import cos.mos.youtubeplayer.record.contract.DetailContract.DetailView;

public final class FoldersPresenterFactory implements dagger.a.c_2 {
  private final dagger.a_2<FoldersPresenter> membersInjector;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<DetailView> viewProvider;

  public FoldersPresenterFactory(
      dagger.a_2<FoldersPresenter> membersInjector,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<DetailView> viewProvider) {
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public FoldersPresenter get() {
    return dagger.a.f.a(
        membersInjector, new FoldersPresenter(contextProvider.b(), viewProvider.b()));
  }

  public static dagger.a.c_2<FoldersPresenter> create(
      dagger.a_2<FoldersPresenter> membersInjector,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<DetailView> viewProvider) {
    return new FoldersPresenterFactory(membersInjector, contextProvider, viewProvider);
  }
}
