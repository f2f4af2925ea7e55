/*
 * Wires a ListItemActivity to its presenter. A Builder collects two required modules, build checks
 * that both are set, and initialize chains factories: the ListItemPresenterImpl provider is built
 * from a member injector, a MusicListPresenter provider taken from ListItemPresenterModule and a
 * PlayVideoActivity provider taken from ListActivityModule. inject then passes the activity to a
 * ListItemActivityInjector, which sets its presenter from that chain.
 */
package cos.mos.youtubeplayer;

import cos.mos.youtubeplayer.contract.MusicListContract;
import cos.mos.youtubeplayer.presenter.ListItemPresenterImpl;
import cos.mos.youtubeplayer.presenter.ListItemPresenterImpl_Factory;
import cos.mos.youtubeplayer.presenter.ListItemPresenterImpl_MembersInjector;
import cos.mos.youtubeplayer.presenter.ListItemPresenterModule;
import cos.mos.youtubeplayer.presenter.ListItemPresenterModule_ProvideViewFactory;
import cos.mos.youtubeplayer.utils.ListActivityModule;
import cos.mos.youtubeplayer.utils.PlayVideoActivityFactory;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerListItemActivityComponent implements ListItemActivityComponent {
  private Provider<PlayVideoActivity> utilProvider;

  private Provider<ListItemPresenterImpl> presenterProvider;

  /**
   * Member injector for ListItemPresenterImpl instances, handed to the presenter factory.
   */
  private MembersInjector<ListItemPresenterImpl> dataSource;

  private Provider<MusicListContract.MusicListPresenter> repositoryProvider;

  private MembersInjector<ListItemActivity> activityInjector;

  private DaggerListItemActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The steps run in dependency order: presenterProvider's three inputs must exist before its
   * factory is created, and activityInjector needs presenterProvider, so moving a line earlier
   * would pass a still-null field into a factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.dataSource = ListItemPresenterImpl_MembersInjector.create();

    this.repositoryProvider =
        ListItemPresenterModule_ProvideViewFactory.create(builder.dataModule);

    this.utilProvider = PlayVideoActivityFactory.create(builder.utilModule);

    this.presenterProvider =
        ListItemPresenterImpl_Factory.create(dataSource, repositoryProvider, utilProvider);

    this.activityInjector = ListItemActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(ListItemActivity activity) {
    activityInjector.injectMembers(activity);
  }

  public static final class Builder {
    private ListItemPresenterModule dataModule;

    private ListActivityModule utilModule;

    private Builder() {}

    /**
     * Both modules are required; a missing one fails here with an IllegalStateException naming its
     * class, so initialize never reads a null module.
     */
    public ListItemActivityComponent build() {
      if (dataModule == null) {
        throw new IllegalStateException(ListItemPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (utilModule == null) {
        throw new IllegalStateException(ListActivityModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerListItemActivityComponent(this);
    }

    /**
     * Preconditions.checkNotNull rejects null with a NullPointerException; returning this lets the
     * setters chain before build.
     */
    public Builder setDataModule(ListItemPresenterModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder setUtilModule(ListActivityModule utilModule) {
      this.utilModule = Preconditions.checkNotNull(utilModule);
      return this;
    }
  }
}
