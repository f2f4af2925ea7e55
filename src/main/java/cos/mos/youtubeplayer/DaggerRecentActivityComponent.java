/*
 * Wires a RecentActivity to a RecentPresenter. The Builder takes a ListActivityModule and a
 * RecentModule, build refuses to run until both are set, and initialize turns them into providers
 * for a PlayVideoActivity and a RecentView, which feed the RecentPresenter factory along with a
 * member injector. inject hands the activity to a RecentActivityInjector that sets its presenter
 * from that provider.
 */
package cos.mos.youtubeplayer;

import cos.mos.youtubeplayer.contract.RecentContract;
import cos.mos.youtubeplayer.presenter.RecentModule;
import cos.mos.youtubeplayer.presenter.RecentModuleProvideViewFactory;
import cos.mos.youtubeplayer.presenter.RecentPresenter;
import cos.mos.youtubeplayer.presenter.RecentPresenterFactory;
import cos.mos.youtubeplayer.presenter.RecentPresenterMembersInjector;
import cos.mos.youtubeplayer.utils.ListActivityModule;
import cos.mos.youtubeplayer.utils.PlayVideoActivityFactory;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerRecentActivityComponent implements RecentActivityComponent {
  private Provider<PlayVideoActivity> contextProvider;

  private Provider<RecentPresenter> presenterProvider;

  private MembersInjector<RecentPresenter> sourceProvider;

  private Provider<RecentContract.RecentView> repoProvider;

  private MembersInjector<RecentActivity> activityInjector;

  private DaggerRecentActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the presenter factory consumes sourceProvider, contextProvider and
   * repoProvider, and the activity injector consumes presenterProvider, so each must be assigned
   * before it is passed on.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.sourceProvider = RecentPresenterMembersInjector.create();

    this.contextProvider = PlayVideoActivityFactory.create(builder.utilModule);

    this.repoProvider = RecentModuleProvideViewFactory.create(builder.dataModule);

    this.presenterProvider =
        RecentPresenterFactory.create(sourceProvider, contextProvider, repoProvider);

    this.activityInjector = RecentActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(RecentActivity activity) {
    activityInjector.injectMembers(activity);
  }

  public static final class Builder {
    private ListActivityModule utilModule;

    private RecentModule dataModule;

    private Builder() {}

    /**
     * utilModule is checked first, so when neither module is set the exception names
     * ListActivityModule; reaching the constructor means initialize sees two non-null modules.
     */
    public RecentActivityComponent build() {
      if (utilModule == null) {
        throw new IllegalStateException(ListActivityModule.class.getCanonicalName() + " must be set");
      }
      if (dataModule == null) {
        throw new IllegalStateException(RecentModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerRecentActivityComponent(this);
    }

    /**
     * A null module is rejected here with a NullPointerException rather than surfacing later in
     * build; the Builder is returned for chaining.
     */
    public Builder setDataModule(RecentModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder setUtilModule(ListActivityModule utilModule) {
      this.utilModule = Preconditions.checkNotNull(utilModule);
      return this;
    }
  }
}
