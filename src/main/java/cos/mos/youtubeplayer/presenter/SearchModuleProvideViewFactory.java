package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.VideoSearchContract.VideoSearchView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchModuleProvideViewFactory
        implements Factory<VideoSearchView> {
  private final SearchModule module;

  public SearchModuleProvideViewFactory(SearchModule module) {
    this.module = module;
  }

  @Override
  public VideoSearchView get() {
    return provideView();
  }

  public VideoSearchView provideView() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoSearchView> create(SearchModule module) {
    return new SearchModuleProvideViewFactory(module);
  }
}
