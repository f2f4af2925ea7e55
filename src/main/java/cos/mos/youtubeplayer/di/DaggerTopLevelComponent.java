/*
 * Wires fragment injection for TopLevelActivity. Six per-fragment subcomponent builders are
 * registered in a map keyed by fragment class; the map feeds a DispatchingAndroidInjector, and
 * that injector reaches TopLevelActivity through TopLevelActivityInjector. To inject a fragment,
 * the dispatcher looks up the fragment's class, gets a fresh builder, seeds it with the fragment
 * and builds a subcomponent that creates the fragment's presenter graph and injects it. Each
 * subcomponent wraps its context, view, listener and presenter bindings in DoubleCheck, so they
 * are created at most once per subcomponent, that is, once per injected fragment. The map keys and
 * the builder each factory returns decide which graph a fragment class gets, not the field names.
 */
package cos.mos.youtubeplayer.di;

import android.content.Context;
import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.TopLevelActivityInjector;
import cos.mos.youtubeplayer.contract.PlaylistEditContract.PlaylistEditListener;
import cos.mos.youtubeplayer.contract.PlaylistEditContract.PlaylistEditView;
import cos.mos.youtubeplayer.contract.TrackContract;
import cos.mos.youtubeplayer.contract.TrackEditContract.TrackEditListener;
import cos.mos.youtubeplayer.contract.TrackEditContract.TrackEditView;
import cos.mos.youtubeplayer.presenter.HomeFeedPresenter;
import cos.mos.youtubeplayer.presenter.HomeFeedPresenter_Factory;
import cos.mos.youtubeplayer.presenter.ItemModelFactory;
import cos.mos.youtubeplayer.presenter.ItemPresenter;
import cos.mos.youtubeplayer.presenter.ItemPresenterFactory;
import cos.mos.youtubeplayer.presenter.PlaylistPresenter;
import cos.mos.youtubeplayer.presenter.PlaylistPresenterFactory;
import cos.mos.youtubeplayer.presenter.WebViewSearchPresenter;
import cos.mos.youtubeplayer.record.contract.BrowseContract;
import cos.mos.youtubeplayer.record.contract.ItemContract;
import cos.mos.youtubeplayer.record.di.AppCacheFactory;
import cos.mos.youtubeplayer.record.di.AppModule;
import cos.mos.youtubeplayer.record.di.AppStoreFactory;
import cos.mos.youtubeplayer.record.di.PlayRecordModule2;
import cos.mos.youtubeplayer.record.di.ProvideAdapterFactory;
import cos.mos.youtubeplayer.record.di.ProvideContextFactory;
import cos.mos.youtubeplayer.record.di.ProvideListenerFactory;
import cos.mos.youtubeplayer.record.presenter.ArtistSongsPresenter;
import cos.mos.youtubeplayer.record.presenter.ArtistSongsPresenterFactory;
import cos.mos.youtubeplayer.record.presenter.SearchPresenter;
import cos.mos.youtubeplayer.record.presenter.SearchPresenterFactory;
import cos.mos.youtubeplayer.record.ui.DetailSongsFragment;
import cos.mos.youtubeplayer.record.ui.DetailSongsFragmentMembersInjector;
import cos.mos.youtubeplayer.record.ui.SearchFragment;
import cos.mos.youtubeplayer.record.ui.SearchFragment_MembersInjector;
import cos.mos.youtubeplayer.fragments.FragmentMembersInjector;
import cos.mos.youtubeplayer.fragments.NewYoutubeFragment;
import cos.mos.youtubeplayer.fragments.NewYoutubeFragment_MembersInjector;
import cos.mos.youtubeplayer.fragments.PlaylistFragment;
import cos.mos.youtubeplayer.fragments.PlaylistFragment_MembersInjector;
import cos.mos.youtubeplayer.fragments.WebViewSearchFragment;
import cos.mos.youtubeplayer.fragments.WebViewSearchFragmentMembersInjector;
import cos.mos.youtubeplayer.fragments.YoutubeListFragment;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * The fields are assigned only in initialize. They are read by inject and by three subcomponents,
 * which reuse androidInjectorFactory.
 */
public final class DaggerTopLevelComponent implements TopLevelComponent {
    /**
     * Each builder provider returns a new, unseeded subcomponent builder on every get(), so a
     * fragment seeded in one injection never carries over to the next.
     */
    private Provider<RecordActivityBuilders.RecordSubcomponent.Builder> recordBuilderProvider;

    /**
     * Same object as recordBuilderProvider, seen through a raw cast. The subcomponent Builder
     * types extend AndroidInjector.Builder, which is an AndroidInjector.Factory, so the value fits
     * the map's value type at runtime. The other five ...InjectorProvider fields follow the same
     * pattern.
     */
    private Provider<AndroidInjector.Factory<? extends Fragment>> recordBuilderInjectorProvider;

    private Provider<PlaylistActivityBuilders.PlaylistSubcomponent.Builder> playlistBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> playlistBuilderInjectorProvider;

    private Provider<PlayVideoActivityBuilders.PlayVideoSubcomponent.Builder> playVideoBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> playVideoBuilderInjectorProvider;

    private Provider<SearchActivityBuilders.SearchSubcomponent.Builder> searchBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> searchBuilderInjectorProvider;

    private Provider<FavoriteActivityBuilders.FavoriteSubcomponent.Builder> favoriteBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> favoriteBuilderInjectorProvider;

    private Provider<VideoListActivityBuilders.VideoListSubcomponent.Builder> videoListBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> videoListBuilderInjectorProvider;

    /**
     * Provider of the fragment-class-to-builder map that the dispatcher looks up on every fragment
     * injection.
     */
    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>> injectorFactoryMap;

    /**
     * Shared by TopLevelActivity and by the favorite, video-list and web-view subcomponents. As a
     * plain factory, each get() builds a new dispatcher over the same map provider.
     */
    private Provider<DispatchingAndroidInjector<Fragment>> androidInjectorFactory;

    private MembersInjector<TopLevelActivity> topLevelActivityInjector;

    /**
     * Reached only through Builder.build, which create() uses; all wiring is done in initialize
     * before the instance is returned.
     */
    private DaggerTopLevelComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Takes no arguments because no module here needs outside state; each call builds a separate,
     * independent graph.
     */
    public static TopLevelComponent create() {
        return new Builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.recordBuilderProvider =
                new Factory<RecordActivityBuilders.RecordSubcomponent.Builder>() {
                    @Override
                    public RecordActivityBuilders.RecordSubcomponent.Builder get() {
                        return new RecordSubcomponentBuilder();
                    }
                };
        this.recordBuilderInjectorProvider = (Provider) recordBuilderProvider;
        // Returns PlaylistSubcomponentBuilder, whose seedInstance takes a SearchFragment.
        this.playlistBuilderProvider =
                new Factory<PlaylistActivityBuilders.PlaylistSubcomponent.Builder>() {
                    @Override
                    public PlaylistActivityBuilders.PlaylistSubcomponent.Builder get() {
                        return new PlaylistSubcomponentBuilder();
                    }
                };
        this.playlistBuilderInjectorProvider = (Provider) playlistBuilderProvider;
        // The declared type is the PlayVideo builder, but it returns SearchSubcomponentBuilder,
        // which extends that type and builds the NewYoutubeFragment graph.
        this.playVideoBuilderProvider =
                new Factory<PlayVideoActivityBuilders.PlayVideoSubcomponent.Builder>() {
                    @Override
                    public PlayVideoActivityBuilders.PlayVideoSubcomponent.Builder get() {
                        return new SearchSubcomponentBuilder();
                    }
                };
        this.playVideoBuilderInjectorProvider = (Provider) playVideoBuilderProvider;
        // Returns VideoListSubcomponentBuilder, the builder for YoutubeListFragment.
        this.searchBuilderProvider =
                new Factory<SearchActivityBuilders.SearchSubcomponent.Builder>() {
                    @Override
                    public SearchActivityBuilders.SearchSubcomponent.Builder get() {
                        return new VideoListSubcomponentBuilder();
                    }
                };
        this.searchBuilderInjectorProvider = (Provider) searchBuilderProvider;
        // Returns FavoriteSubcomponentBuilder, the builder for PlaylistFragment.
        this.favoriteBuilderProvider =
                new Factory<FavoriteActivityBuilders.FavoriteSubcomponent.Builder>() {
                    @Override
                    public FavoriteActivityBuilders.FavoriteSubcomponent.Builder get() {
                        return new FavoriteSubcomponentBuilder();
                    }
                };
        this.favoriteBuilderInjectorProvider = (Provider) favoriteBuilderProvider;
        // Returns PlayVideoSubcomponentBuilder, the builder for WebViewSearchFragment.
        this.videoListBuilderProvider =
                new Factory<VideoListActivityBuilders.VideoListSubcomponent.Builder>() {
                    @Override
                    public VideoListActivityBuilders.VideoListSubcomponent.Builder get() {
                        return new PlayVideoSubcomponentBuilder();
                    }
                };
        this.videoListBuilderInjectorProvider = (Provider) videoListBuilderProvider;
        // builder(6) sizes the map for its six entries. Each key must be paired with a provider
        // whose builder seeds that same fragment type. For example, NewYoutubeFragment goes to
        // playVideoBuilderInjectorProvider, whose get() returns SearchSubcomponentBuilder with
        // seedInstance(NewYoutubeFragment). The raw casts mean the compiler does not check this
        // pairing.
        this.injectorFactoryMap =
                MapProviderFactory
                        .<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>builder(6)
                        .put(DetailSongsFragment.class, (Provider) recordBuilderInjectorProvider)
                        .put(SearchFragment.class, (Provider) playlistBuilderInjectorProvider)
                        .put(NewYoutubeFragment.class, (Provider) playVideoBuilderInjectorProvider)
                        .put(YoutubeListFragment.class, (Provider) searchBuilderInjectorProvider)
                        .put(PlaylistFragment.class, (Provider) favoriteBuilderInjectorProvider)
                        .put(WebViewSearchFragment.class, (Provider) videoListBuilderInjectorProvider)
                        .build();
        // For each fragment, the dispatcher finds the builder for its class, seeds it with the
        // fragment, builds the subcomponent and calls inject on it.
        this.androidInjectorFactory = DispatchingAndroidInjector_Factory.create(injectorFactoryMap);
        // The activity's members injector takes the dispatcher provider; inject(TopLevelActivity)
        // runs it.
        this.topLevelActivityInjector = TopLevelActivityInjector.create(androidInjectorFactory);
    }

    @Override
    public void inject(TopLevelActivity topLevelActivity) {
        topLevelActivityInjector.injectMembers(topLevelActivity);
    }

    /**
     * The private constructor means instances come only from create(); build needs no modules, so
     * it has nothing to check.
     */
    public static final class Builder {
        private Builder() {}

        public TopLevelComponent build() {
            return new DaggerTopLevelComponent(this);
        }
    }

    /**
     * Collects the DetailSongsFragment and module for one record subcomponent. It is an inner
     * class, and the provider in initialize creates a new one per injection.
     */
    private final class RecordSubcomponentBuilder
            extends RecordActivityBuilders.RecordSubcomponent.Builder {
        private PlayRecordModule2 playRecordModule;

        private DetailSongsFragment fragment;

        @Override
        public RecordActivityBuilders.RecordSubcomponent build() {
            if (playRecordModule == null) {
                this.playRecordModule = new PlayRecordModule2();
            }
            if (fragment == null) {
                throw new IllegalStateException(
                        DetailSongsFragment.class.getCanonicalName() + " must be set");
            }
            return new RecordSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(DetailSongsFragment instance) {
            this.fragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for DetailSongsFragment: the fragment feeds a scoped Context and a scoped BrowseView,
     * both feed an unscoped ArtistSongsPresenter provider, and a scoped BrowsePresenter built from
     * that presenter is injected into the fragment.
     */
    private final class RecordSubcomponentImpl implements RecordActivityBuilders.RecordSubcomponent {
        private Provider<DetailSongsFragment> fragmentProvider;

        private Provider<Context> contextProvider;

        private Provider<BrowseContract.BrowseView> browseViewProvider;

        private Provider<ArtistSongsPresenter> artistSongsPresenter;

        private Provider<BrowseContract.BrowsePresenter> browsePresenterProvider;

        private MembersInjector<DetailSongsFragment> membersInjector;

        private RecordSubcomponentImpl(RecordSubcomponentBuilder builder) {

            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final RecordSubcomponentBuilder builder) {
            // The seeded fragment becomes a constant provider, and every binding below starts from
            // it.
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            // DoubleCheck caches the first result, so the module method runs at most once per
            // subcomponent and every consumer shares one Context.
            this.contextProvider =
                    DoubleCheck.provider(
                            ProvideContextFactory.create(
                                    builder.playRecordModule, fragmentProvider));
            this.browseViewProvider =
                    DoubleCheck.provider(
                            ProvideListenerFactory.create(
                                    builder.playRecordModule, fragmentProvider));
            // Unscoped, and noOp injects no members after construction. Only
            // browsePresenterProvider below consumes it.
            this.artistSongsPresenter =
                    ArtistSongsPresenterFactory.create(
                            MembersInjectors.noOp(), contextProvider, browseViewProvider);
            this.browsePresenterProvider =
                    DoubleCheck.provider(
                            ProvideAdapterFactory.create(
                                    builder.playRecordModule, artistSongsPresenter));
            // The members injector reads the scoped BrowsePresenter. inject runs it on whichever
            // fragment is passed, while the graph was built from the seeded one; the dispatcher
            // passes the same instance to both.
            this.membersInjector = DetailSongsFragmentMembersInjector.create(browsePresenterProvider);
        }

        @Override
        public void inject(DetailSongsFragment fragment) {
            membersInjector.injectMembers(fragment);
        }
    }

    /**
     * Same contract as RecordSubcomponentBuilder, but for SearchFragment, with an AppModule that
     * has no setter and so is always created fresh in build.
     */
    private final class PlaylistSubcomponentBuilder
            extends PlaylistActivityBuilders.PlaylistSubcomponent.Builder {
        private AppModule appModule;

        private SearchFragment fragment;

        @Override
        public PlaylistActivityBuilders.PlaylistSubcomponent build() {
            if (appModule == null) {
                this.appModule = new AppModule();
            }
            if (fragment == null) {
                throw new IllegalStateException(SearchFragment.class.getCanonicalName() + " must be set");
            }
            return new PlaylistSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(SearchFragment instance) {
            this.fragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for SearchFragment: the fragment feeds a scoped Context and ItemView from AppModule,
     * these build an unscoped SearchPresenter, and AppModule turns that into a scoped
     * ItemPresenter that is injected into the fragment.
     */
    private final class PlaylistSubcomponentImpl
            implements PlaylistActivityBuilders.PlaylistSubcomponent {
        private Provider<SearchFragment> fragmentProvider;

        private Provider<Context> contextProvider;

        private Provider<ItemContract.ItemView> itemViewProvider;

        private Provider<SearchPresenter> searchPresenter;

        private Provider<ItemContract.ItemPresenter> itemPresenterProvider;

        private MembersInjector<SearchFragment> membersInjector;

        private PlaylistSubcomponentImpl(PlaylistSubcomponentBuilder builder) {

            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final PlaylistSubcomponentBuilder builder) {
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            // Fully qualified because this package has its own AppContextFactory, which takes an
            // AppContextModule and a NewYoutubeFragment instead of an AppModule and a
            // SearchFragment.
            this.contextProvider =
                    DoubleCheck.provider(
                            cos.mos.youtubeplayer.record.di.AppContextFactory.create(
                                    builder.appModule, fragmentProvider));
            this.itemViewProvider =
                    DoubleCheck.provider(AppCacheFactory.create(builder.appModule, fragmentProvider));
            this.searchPresenter =
                    SearchPresenterFactory.create(contextProvider, itemViewProvider);
            this.itemPresenterProvider =
                    DoubleCheck.provider(AppStoreFactory.create(builder.appModule, searchPresenter));
            this.membersInjector = SearchFragment_MembersInjector.create(itemPresenterProvider);
        }

        @Override
        public void inject(SearchFragment fragment) {
            membersInjector.injectMembers(fragment);
        }
    }

    /**
     * Returned by playVideoBuilderProvider and builds the NewYoutubeFragment graph.
     * AppContextModule is created here because AppContextFactory calls an instance method on it.
     */
    private final class SearchSubcomponentBuilder
            extends PlayVideoActivityBuilders.PlayVideoSubcomponent.Builder {
        private AppContextModule appContextModule;

        private NewYoutubeFragment fragment;

        @Override
        public PlayVideoActivityBuilders.PlayVideoSubcomponent build() {
            if (appContextModule == null) {
                this.appContextModule = new AppContextModule();
            }
            if (fragment == null) {
                throw new IllegalStateException(NewYoutubeFragment.class.getCanonicalName() + " must be set");
            }
            return new SearchSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(NewYoutubeFragment instance) {
            this.fragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for NewYoutubeFragment: the fragment itself serves as ItemListener, HomeFeedPresenter
     * is built from the application context and that listener, and the same presenter is injected
     * back into the fragment as its ItemAdapter.
     */
    private final class SearchSubcomponentImpl
            implements PlayVideoActivityBuilders.PlayVideoSubcomponent {
        private Provider<NewYoutubeFragment> fragmentProvider;

        private Provider<Context> contextProvider;

        private Provider<cos.mos.youtubeplayer.contract.ItemContract.ItemListener> itemListenerProvider;

        private Provider<HomeFeedPresenter> homeFeedPresenter;

        private Provider<cos.mos.youtubeplayer.contract.ItemContract.ItemAdapter> itemAdapterProvider;

        private MembersInjector<NewYoutubeFragment> membersInjector;

        private SearchSubcomponentImpl(SearchSubcomponentBuilder builder) {

            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final SearchSubcomponentBuilder builder) {
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            this.contextProvider =
                    DoubleCheck.provider(
                            AppContextFactory.create(builder.appContextModule, fragmentProvider));
            // The raw cast reuses the fragment as the ItemListener. The cast is unchecked, so the
            // fragment's type is not verified here; it is checked only where the listener is used.
            this.itemListenerProvider = DoubleCheck.provider((Provider) fragmentProvider);
            this.homeFeedPresenter =
                    HomeFeedPresenter_Factory.create(contextProvider, itemListenerProvider);
            // Scoping this wrapper means the fragment gets one HomeFeedPresenter as its
            // ItemAdapter for the life of the subcomponent.
            this.itemAdapterProvider = DoubleCheck.provider((Provider) homeFeedPresenter);
            this.membersInjector = NewYoutubeFragment_MembersInjector.create(itemAdapterProvider);
        }

        @Override
        public void inject(NewYoutubeFragment fragment) {
            membersInjector.injectMembers(fragment);
        }
    }

    /**
     * No module to default: ActivityContextFactory uses a static provider method, so only the
     * PlaylistFragment is required.
     */
    private final class FavoriteSubcomponentBuilder
            extends FavoriteActivityBuilders.FavoriteSubcomponent.Builder {
        private PlaylistFragment fragment;

        @Override
        public FavoriteActivityBuilders.FavoriteSubcomponent build() {
            if (fragment == null) {
                throw new IllegalStateException(
                        PlaylistFragment.class.getCanonicalName() + " must be set");
            }
            return new FavoriteSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(PlaylistFragment instance) {
            this.fragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for PlaylistFragment: the fragment serves as TrackListener, ActivityContextFactory
     * supplies its application context, and the PlaylistPresenter built from both is scoped and
     * injected back as the TrackView.
     */
    private final class FavoriteSubcomponentImpl
            implements FavoriteActivityBuilders.FavoriteSubcomponent {
        private Provider<PlaylistFragment> fragmentProvider;

        private Provider<TrackContract.TrackListener> trackListenerProvider;

        private Provider<Context> contextProvider;

        private Provider<PlaylistPresenter> playlistPresenter;

        private Provider<TrackContract.TrackView> trackViewProvider;

        private MembersInjector<PlaylistFragment> membersInjector;

        private FavoriteSubcomponentImpl(FavoriteSubcomponentBuilder builder) {

            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final FavoriteSubcomponentBuilder builder) {
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            this.trackListenerProvider = DoubleCheck.provider((Provider) fragmentProvider);
            this.contextProvider =
                    DoubleCheck.provider(ActivityContextFactory.create(fragmentProvider));
            this.playlistPresenter =
                    PlaylistPresenterFactory.create(trackListenerProvider, contextProvider);
            this.trackViewProvider = DoubleCheck.provider((Provider) playlistPresenter);
            // Also gives the fragment the enclosing component's dispatcher provider, the one whose
            // map covers all six fragment classes.
            this.membersInjector =
                    PlaylistFragment_MembersInjector.create(
                            DaggerTopLevelComponent.this.androidInjectorFactory, trackViewProvider);
        }

        @Override
        public void inject(PlaylistFragment fragment) {
            membersInjector.injectMembers(fragment);
        }
    }

    /**
     * Returned by searchBuilderProvider; it builds the YoutubeListFragment graph and needs nothing
     * but the fragment.
     */
    private final class VideoListSubcomponentBuilder
            extends SearchActivityBuilders.SearchSubcomponent.Builder {
        private YoutubeListFragment fragment;

        @Override
        public SearchActivityBuilders.SearchSubcomponent build() {
            if (fragment == null) {
                throw new IllegalStateException(YoutubeListFragment.class.getCanonicalName() + " must be set");
            }
            return new VideoListSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(YoutubeListFragment instance) {
            this.fragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for YoutubeListFragment: the fragment is the TrackEditListener, ItemPresenter is built
     * from it and reused as the TrackEditView, and FragmentMembersInjector injects that view
     * together with the dispatcher.
     */
    private final class VideoListSubcomponentImpl
            implements SearchActivityBuilders.SearchSubcomponent {
        private Provider<YoutubeListFragment> fragmentProvider;

        private Provider<TrackEditListener> trackEditListenerProvider;

        private Provider<ItemPresenter> itemPresenterProvider;

        private Provider<TrackEditView> trackEditViewProvider;

        private MembersInjector<YoutubeListFragment> membersInjector;

        private VideoListSubcomponentImpl(VideoListSubcomponentBuilder builder) {

            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final VideoListSubcomponentBuilder builder) {
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            this.trackEditListenerProvider = DoubleCheck.provider((Provider) fragmentProvider);
            this.itemPresenterProvider =
                    ItemPresenterFactory.create(trackEditListenerProvider);
            this.trackEditViewProvider = DoubleCheck.provider((Provider) itemPresenterProvider);
            // Wired the same way as YoutubeListSubcomponentImpl in DaggerYoutubeListComponent,
            // except that the dispatcher here maps six fragment classes instead of one.
            this.membersInjector =
                    FragmentMembersInjector.create(
                            DaggerTopLevelComponent.this.androidInjectorFactory, trackEditViewProvider);
        }

        @Override
        public void inject(YoutubeListFragment fragment) {
            membersInjector.injectMembers(fragment);
        }
    }

    /**
     * Returned by videoListBuilderProvider; it builds the WebViewSearchFragment graph and needs
     * nothing but the fragment.
     */
    private final class PlayVideoSubcomponentBuilder
            extends VideoListActivityBuilders.VideoListSubcomponent.Builder {
        private WebViewSearchFragment fragment;

        @Override
        public VideoListActivityBuilders.VideoListSubcomponent build() {
            if (fragment == null) {
                throw new IllegalStateException(WebViewSearchFragment.class.getCanonicalName() + " must be set");
            }
            return new PlayVideoSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(WebViewSearchFragment instance) {
            this.fragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for WebViewSearchFragment: the fragment is the PlaylistEditListener, ItemModelFactory
     * provides a WebViewSearchPresenter from it, and that presenter is scoped and injected as the
     * PlaylistEditView along with the dispatcher.
     */
    private final class PlayVideoSubcomponentImpl
            implements VideoListActivityBuilders.VideoListSubcomponent {
        private Provider<WebViewSearchFragment> fragmentProvider;

        private Provider<PlaylistEditListener> playlistEditListenerProvider;

        private Provider<WebViewSearchPresenter> webViewSearchPresenter;

        private Provider<PlaylistEditView> playlistEditViewProvider;

        private MembersInjector<WebViewSearchFragment> membersInjector;

        private PlayVideoSubcomponentImpl(PlayVideoSubcomponentBuilder builder) {

            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final PlayVideoSubcomponentBuilder builder) {
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            this.playlistEditListenerProvider = DoubleCheck.provider((Provider) fragmentProvider);
            this.webViewSearchPresenter =
                    ItemModelFactory.create(playlistEditListenerProvider);
            // The DoubleCheck wrapper caches the first presenter, so the fragment receives one
            // instance per subcomponent.
            this.playlistEditViewProvider = DoubleCheck.provider((Provider) webViewSearchPresenter);
            this.membersInjector =
                    WebViewSearchFragmentMembersInjector.create(
                            DaggerTopLevelComponent.this.androidInjectorFactory, playlistEditViewProvider);
        }

        @Override
        public void inject(WebViewSearchFragment fragment) {
            membersInjector.injectMembers(fragment);
        }
    }
}
