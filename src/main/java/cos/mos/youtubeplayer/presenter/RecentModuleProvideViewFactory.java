/*
 * Supplies the RecentView held by a RecentModule to injection, returning the same stored instance
 * on every call. If the module holds null, the call fails with the non-null provides message
 * instead of returning it.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.contract.RecentContract.RecentView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecentModuleProvideViewFactory
        implements Factory<RecentView> {
  private final RecentModule module;

  public RecentModuleProvideViewFactory(RecentModule module) {
    this.module = module;
  }

  @Override
  public RecentView get() {
    return provideView();
  }

  public RecentView provideView() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RecentView> create(RecentModule module) {
    return new RecentModuleProvideViewFactory(module);
  }
}
