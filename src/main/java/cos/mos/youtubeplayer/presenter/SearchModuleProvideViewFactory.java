/*
 * Supplies the VideoSearchPresenter held by a SearchModule to injection, returning the stored
 * instance on every call. If the module holds null, the call fails with the non-null provides
 * message instead of returning it.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.VideoSearchContract.VideoSearchPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchModuleProvideViewFactory
        implements Factory<VideoSearchPresenter> {
  private final SearchModule module;

  public SearchModuleProvideViewFactory(SearchModule module) {
    this.module = module;
  }

  @Override
  public VideoSearchPresenter get() {
    return provideView();
  }

  public VideoSearchPresenter provideView() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoSearchPresenter> create(SearchModule module) {
    return new SearchModuleProvideViewFactory(module);
  }
}
