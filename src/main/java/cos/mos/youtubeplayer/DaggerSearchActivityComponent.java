/*
 * Wires a SearchActivity to a SearchPresenter. The Builder takes a SearchModule and a
 * ListActivityModule; build rejects it until both are set. initialize creates a
 * VideoSearchPresenter provider from the SearchModule and a PlayVideoActivity provider from the
 * ListActivityModule, feeds both to the SearchPresenter factory with a member injector, and wraps
 * the result in a SearchActivityInjector used by inject.
 */
package cos.mos.youtubeplayer;

import cos.mos.youtubeplayer.contract.VideoSearchContract;
import cos.mos.youtubeplayer.presenter.SearchModule;
import cos.mos.youtubeplayer.presenter.SearchModuleProvideViewFactory;
import cos.mos.youtubeplayer.presenter.SearchPresenter;
import cos.mos.youtubeplayer.presenter.SearchPresenterFactory;
import cos.mos.youtubeplayer.presenter.SearchPresenterMembersInjector;
import cos.mos.youtubeplayer.utils.ListActivityModule;
import cos.mos.youtubeplayer.utils.ListActivityModule_ProvideUtilFactory;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerSearchActivityComponent implements SearchActivityComponent {
  private Provider<VideoSearchContract.VideoSearchPresenter> repoProvider;

  private Provider<PlayVideoActivity> utilProvider;

  private MembersInjector<SearchPresenter> sourceProvider;

  private Provider<SearchPresenter> presenterProvider;

  private MembersInjector<SearchActivity> activityInjector;

  private DaggerSearchActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Dependencies are created before their consumers: the three presenter inputs first, then
   * presenterProvider, then the activity injector that reads it.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.sourceProvider = SearchPresenterMembersInjector.create();

    this.repoProvider = SearchModuleProvideViewFactory.create(builder.dataModule);

    // The list and recent components get their PlayVideoActivity provider from
    // PlayVideoActivityFactory; this one uses ListActivityModule_ProvideUtilFactory.
    this.utilProvider = ListActivityModule_ProvideUtilFactory.create(builder.utilModule);

    this.presenterProvider =
        SearchPresenterFactory.create(sourceProvider, repoProvider, utilProvider);

    this.activityInjector = SearchActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(SearchActivity activity) {
    activityInjector.injectMembers(activity);
  }

  public static final class Builder {
    private SearchModule dataModule;

    private ListActivityModule utilModule;

    private Builder() {}

    /**
     * dataModule is checked first, so if both are unset the message names SearchModule; on success
     * initialize always receives two non-null modules.
     */
    public SearchActivityComponent build() {
      if (dataModule == null) {
        throw new IllegalStateException(SearchModule.class.getCanonicalName() + " must be set");
      }
      if (utilModule == null) {
        throw new IllegalStateException(ListActivityModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerSearchActivityComponent(this);
    }

    /**
     * Rejects null through Preconditions.checkNotNull and returns the Builder so calls can chain.
     */
    public Builder setDataModule(SearchModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder setUtilModule(ListActivityModule utilModule) {
      this.utilModule = Preconditions.checkNotNull(utilModule);
      return this;
    }
  }
}
