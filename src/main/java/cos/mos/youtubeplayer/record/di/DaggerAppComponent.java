/*
 * Wires fragment injection. The component keeps one builder provider per fragment type, registers
 * five of them in a class-keyed map, and hands that map to a DispatchingAndroidInjector, which is
 * injected into KaraokeFragment. Each builder provider hands out a fresh builder, whose build()
 * checks the seeded fragment and creates a subcomponent. Every subcomponent follows one chain: the
 * seeded fragment feeds a cached Context and a cached view; these build a presenter; a module
 * turns that presenter into a cached contract presenter; and that provider goes to the fragment's
 * members injector. Each subcomponent gets its own module instance and providers.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.Map;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.KaraokeFragment;
import cos.mos.youtubeplayer.record.KaraokeFragmentMembersInjector;
import cos.mos.youtubeplayer.record.contract.AlbumContract;
import cos.mos.youtubeplayer.record.contract.BrowseContract;
import cos.mos.youtubeplayer.record.contract.DetailContract;
import cos.mos.youtubeplayer.record.contract.ListContract;
import cos.mos.youtubeplayer.record.contract.PlayerContract;
import cos.mos.youtubeplayer.record.presenter.AllSongsPresenter;
import cos.mos.youtubeplayer.record.presenter.AllSongsPresenterFactory;
import cos.mos.youtubeplayer.record.presenter.ArtistSongsPresenter;
import cos.mos.youtubeplayer.record.presenter.ArtistSongsPresenterFactory;
import cos.mos.youtubeplayer.record.presenter.ArtistsPresenter;
import cos.mos.youtubeplayer.record.presenter.ArtistsPresenterFactory;
import cos.mos.youtubeplayer.record.presenter.FoldersPresenter;
import cos.mos.youtubeplayer.record.presenter.FoldersPresenterFactory;
import cos.mos.youtubeplayer.record.presenter.RecordedSongsPresenter;
import cos.mos.youtubeplayer.record.presenter.RecordedSongsPresenterFactory;
import cos.mos.youtubeplayer.record.ui.AllSongsFragment;
import cos.mos.youtubeplayer.record.ui.AllSongsFragmentMembersInjector;
import cos.mos.youtubeplayer.record.ui.ArtistsFragment;
import cos.mos.youtubeplayer.record.ui.ArtistsFragmentMembersInjector;
import cos.mos.youtubeplayer.record.ui.DetailSongsFragment;
import cos.mos.youtubeplayer.record.ui.DetailSongsFragmentMembersInjector;
import cos.mos.youtubeplayer.record.ui.FoldersFragment;
import cos.mos.youtubeplayer.record.ui.FoldersFragmentMembersInjector;
import cos.mos.youtubeplayer.record.ui.RecordListFragment;
import cos.mos.youtubeplayer.record.ui.RecordListFragmentMembersInjector;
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

/**
 * Implements ActivityInjector through inject(KaraokeFragment). The private subcomponent classes
 * below are reached only through the provider fields and the map built in initialize.
 */
public final class DaggerAppComponent implements ActivityInjector {

    /**
     * Returns a new ActivitySubcomponentBuilder on every get(); this is the builder for
     * AllSongsFragment.
     */
    private Provider<PlayRecordBindingModule.PlayRecordSubcomponentBuilder.BuilderImpl> activitySubcomponentBuilderProvider;

    /**
     * Same object as activitySubcomponentBuilderProvider, stored under the injector-factory type
     * that the map expects.
     */
    private Provider<AndroidInjector.Factory<? extends Fragment>> activityInjectorFactoryProvider;

    /**
     * New FragmentSubcomponentBuilder per get(), used for ArtistsFragment. The next field is the
     * same provider under the map's type.
     */
    private Provider<RecordBindingModule.RecordSubcomponentBuilder.BuilderImpl> fragmentSubcomponentBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> fragmentInjectorFactoryProvider;

    /**
     * New ReceiverSubcomponentBuilder per get(), used for DetailSongsFragment; paired with the
     * field below.
     */
    private Provider<RecordPreviewBindingModule.RecordPreviewSubcomponentBuilder.BuilderImpl> receiverSubcomponentBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> receiverInjectorFactoryProvider;

    /**
     * New ServiceSubcomponentBuilder per get(), used for FoldersFragment; paired with the field
     * below.
     */
    private Provider<RecordActivityModule.RecordActivityBuilder.RecordActivityBuilderImpl> serviceSubcomponentBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> serviceInjectorFactoryProvider;

    /**
     * New MainActivitySubcomponentBuilder per get(), used for RecordListFragment; paired with the
     * field below.
     */
    private Provider<RecordPreviewModule.RecordPreviewBuilder.RecordPreviewBuilderImpl> mainActivitySubcomponentBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> mainActivityInjectorFactoryProvider;

    /**
     * Maps each of the five fragment classes to the provider of its builder; filled once in
     * initialize.
     */
    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>> injectorFactoriesProvider;

    /**
     * Dispatcher over that map; its only consumer here is the KaraokeFragment members injector.
     */
    private Provider<DispatchingAndroidInjector<Fragment>> dispatchingInjector;

    /**
     * Writes the dispatcher into a KaraokeFragment's injected members.
     */
    private MembersInjector<KaraokeFragment> karaokeFragmentMembersInjector;

    /**
     * Private, so instances come only from Builder.build(), which create() calls. All providers
     * are set up once here and never reassigned.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Needs no arguments, because no module or instance has to be supplied at the top level.
     */
    public static ActivityInjector create() {
        return new Builder().build();
    }

    /**
     * The raw (Provider) casts below are unchecked, hence the suppression. Each cast reuses a
     * builder provider as a provider of injector factories without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // The anonymous factories do no caching. Each get() creates a new builder, so every
        // fragment injection gets its own subcomponent, its own module and its own cached
        // providers.
        this.activitySubcomponentBuilderProvider = new Factory<PlayRecordBindingModule.PlayRecordSubcomponentBuilder.BuilderImpl>() {
            @Override
            public PlayRecordBindingModule.PlayRecordSubcomponentBuilder.BuilderImpl get() {
                return new ActivitySubcomponentBuilder();
            }
        };
        // The builder provider must be assigned before this line, since the cast copies its
        // current reference and would otherwise store null. The same order holds for the four
        // pairs below.
        this.activityInjectorFactoryProvider =
                (Provider) activitySubcomponentBuilderProvider;
        this.fragmentSubcomponentBuilderProvider = new Factory<RecordBindingModule.RecordSubcomponentBuilder.BuilderImpl>() {
            @Override
            public RecordBindingModule.RecordSubcomponentBuilder.BuilderImpl get() {
                return new FragmentSubcomponentBuilder();
            }
        };
        this.fragmentInjectorFactoryProvider =
                (Provider) fragmentSubcomponentBuilderProvider;
        this.receiverSubcomponentBuilderProvider = new Factory<RecordPreviewBindingModule.RecordPreviewSubcomponentBuilder.BuilderImpl>() {
            @Override
            public RecordPreviewBindingModule.RecordPreviewSubcomponentBuilder.BuilderImpl get() {
                return new ReceiverSubcomponentBuilder();
            }
        };
        this.receiverInjectorFactoryProvider =
                (Provider) receiverSubcomponentBuilderProvider;
        this.serviceSubcomponentBuilderProvider = new Factory<RecordActivityModule.RecordActivityBuilder.RecordActivityBuilderImpl>() {
            @Override
            public RecordActivityModule.RecordActivityBuilder.RecordActivityBuilderImpl get() {
                return new ServiceSubcomponentBuilder();
            }
        };
        this.serviceInjectorFactoryProvider =
                (Provider) serviceSubcomponentBuilderProvider;
        this.mainActivitySubcomponentBuilderProvider = new Factory<RecordPreviewModule.RecordPreviewBuilder.RecordPreviewBuilderImpl>() {
            @Override
            public RecordPreviewModule.RecordPreviewBuilder.RecordPreviewBuilderImpl get() {
                return new MainActivitySubcomponentBuilder();
            }
        };
        this.mainActivityInjectorFactoryProvider =
                (Provider) mainActivitySubcomponentBuilderProvider;
        // Each fragment class is mapped to the builder of its own injector subcomponent
        this.injectorFactoriesProvider =
                MapProviderFactory.<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>builder(5)
                        .put(AllSongsFragment.class, activityInjectorFactoryProvider)
                        .put(ArtistsFragment.class, fragmentInjectorFactoryProvider)
                        .put(DetailSongsFragment.class, receiverInjectorFactoryProvider)
                        .put(FoldersFragment.class, serviceInjectorFactoryProvider)
                        .put(RecordListFragment.class, mainActivityInjectorFactoryProvider)
                        .build();
        // The five-entry map (sized by builder(5)) is passed as a provider, so the dispatcher
        // resolves a fragment's builder by the fragment's class at injection time. A fragment
        // class outside these five has no entry.
        this.dispatchingInjector =
                DispatchingAndroidInjector_Factory.create(injectorFactoriesProvider);
        // Must come after dispatchingInjector is assigned; placed earlier, it would capture a null
        // provider.
        this.karaokeFragmentMembersInjector =
                KaraokeFragmentMembersInjector.create(dispatchingInjector);
    }

    /**
     * Sets the dispatcher on the given KaraokeFragment. No subcomponent builder is created until a
     * provider in the map is asked for one.
     */
    @Override
    public void inject(KaraokeFragment fragment) {
        karaokeFragmentMembersInjector.injectMembers(fragment);
    }

    /**
     * Takes no modules or instances. Its private constructor makes create() the entry point from
     * outside this class.
     */
    public static final class Builder {
        private Builder() {
        }

        public ActivityInjector build() {
            return new cos.mos.youtubeplayer.record.di.DaggerAppComponent(this);
        }
    }

    /**
     * Builder for RecordListFragment's subcomponent. seedInstance records the fragment, and
     * build() supplies the PlayerProviders module.
     */
    private final class MainActivitySubcomponentBuilder extends RecordPreviewModule.RecordPreviewBuilder.RecordPreviewBuilderImpl {
        private PlayerProviders playerProviders;

        private RecordListFragment recordListFragment;

        @Override
        public RecordPreviewModule.RecordPreviewBuilder build() {
            // A module left unset is created with its no-argument constructor, so no caller has to
            // provide one. The other four builders do the same with their own modules.
            if (playerProviders == null) {
                this.playerProviders = new PlayerProviders();
            }
            // The fragment is the one required input. Calling build() before seedInstance throws
            // IllegalStateException naming the fragment class.
            if (recordListFragment == null) {
                throw new IllegalStateException(RecordListFragment.class.getCanonicalName() + " must be set");
            }
            return new MainActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(RecordListFragment instance) {
            // checkNotNull rejects a null fragment at once with NullPointerException, so build()
            // sees null only when seedInstance was never called.
            this.recordListFragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Holds the object graph for one RecordListFragment injection; nothing in it is shared with
     * other instances.
     */
    private final class MainActivitySubcomponentImpl implements RecordPreviewModule.RecordPreviewBuilder {
        private Provider<RecordListFragment> recordListFragmentProvider;

        private Provider<Context> contextProvider;

        private Provider<AlbumContract.AlbumView> albumViewProvider;

        private Provider<RecordedSongsPresenter> recordedSongsPresenterProvider;

        private Provider<AlbumContract.AlbumPresenter> albumPresenterProvider;

        private MembersInjector<RecordListFragment> recordListFragmentMembersInjector;

        private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {

            initialize(builder);
        }

        /**
         * Order matters: each create call captures the provider fields assigned before it, so
         * moving a line up would hand a null provider to a factory. The four other initialize
         * methods follow the same order.
         */
        private void initialize(final MainActivitySubcomponentBuilder builder) {
            // Wraps the seeded fragment as a provider that returns that same instance each time.
            this.recordListFragmentProvider = InstanceFactory.create(builder.recordListFragment);
            // Built from PlayerProviders and the fragment provider. DoubleCheck keeps the first
            // result, so the presenter below always sees one Context per subcomponent; the next
            // line does the same for the AlbumView.
            this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.playerProviders, recordListFragmentProvider));
            this.albumViewProvider = DoubleCheck.provider(ViewFactory.create(builder.playerProviders, recordListFragmentProvider));
            // Not cached: every get() builds a new RecordedSongsPresenter from the cached Context
            // and view.
            this.recordedSongsPresenterProvider =
                    RecordedSongsPresenterFactory.create(contextProvider, albumViewProvider);
            // Caching here means the first AlbumPresenter built is reused on later requests, which
            // in turn keeps the uncached presenter factory above from producing further instances
            // through this path.
            this.albumPresenterProvider = DoubleCheck.provider(PresenterFactory.create(builder.playerProviders, recordedSongsPresenterProvider));
            // The fragment's members injector receives the cached presenter provider.
            this.recordListFragmentMembersInjector =
                    RecordListFragmentMembersInjector.create(albumPresenterProvider);
        }

        /**
         * Sets the AlbumPresenter on the given fragment, resolving the chain above on first use.
         */
        @Override
        public void inject(RecordListFragment arg0) {
            recordListFragmentMembersInjector.injectMembers(arg0);
        }
    }

    /**
     * Builder for FoldersFragment's subcomponent, defaulting the RecordPreviewModule2 module and
     * requiring the fragment, with the same rules as the RecordListFragment builder.
     */
    private final class ServiceSubcomponentBuilder extends RecordActivityModule.RecordActivityBuilder.RecordActivityBuilderImpl {
        private RecordPreviewModule2 recordPreviewModule2;

        private FoldersFragment foldersFragment;

        @Override
        public RecordActivityModule.RecordActivityBuilder build() {
            if (recordPreviewModule2 == null) {
                this.recordPreviewModule2 = new RecordPreviewModule2();
            }
            if (foldersFragment == null) {
                throw new IllegalStateException(FoldersFragment.class.getCanonicalName() + " must be set");
            }
            return new ServiceSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(FoldersFragment instance) {
            this.foldersFragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Same chain as the RecordListFragment graph, over RecordPreviewModule2 with DetailContract
     * types.
     */
    private final class ServiceSubcomponentImpl implements RecordActivityModule.RecordActivityBuilder {
        private Provider<FoldersFragment> foldersFragmentProvider;

        private Provider<Context> contextProvider;

        private Provider<DetailContract.DetailView> detailViewProvider;

        private Provider<FoldersPresenter> foldersPresenterProvider;

        private Provider<DetailContract.DetailPresenter> detailPresenterProvider;

        private MembersInjector<FoldersFragment> foldersFragmentMembersInjector;

        private ServiceSubcomponentImpl(ServiceSubcomponentBuilder builder) {

            initialize(builder);
        }

        /**
         * Example chain: the seeded FoldersFragment feeds a cached Context and a cached
         * DetailView, both come from RecordPreviewModule2, a FoldersPresenter is built from them,
         * and it is cached as the DetailPresenter handed to the fragment.
         */
        private void initialize(final ServiceSubcomponentBuilder builder) {
            this.foldersFragmentProvider = InstanceFactory.create(builder.foldersFragment);
            this.contextProvider = DoubleCheck.provider(PreviewContextFactory.create(builder.recordPreviewModule2, foldersFragmentProvider));
            this.detailViewProvider = DoubleCheck.provider(PreviewListenerFactory.create(builder.recordPreviewModule2, foldersFragmentProvider));
            // MembersInjectors.noOp() means nothing is injected into the presenter after it is
            // constructed. The same no-op is passed for the Artist and AllSongs presenters.
            this.foldersPresenterProvider =
                    FoldersPresenterFactory.create(MembersInjectors.noOp(), contextProvider, detailViewProvider);
            // Cached, so every later request inside this subcomponent gets the first
            // DetailPresenter.
            this.detailPresenterProvider = DoubleCheck.provider(PreviewAdapterFactory.create(builder.recordPreviewModule2, foldersPresenterProvider));
            this.foldersFragmentMembersInjector =
                    FoldersFragmentMembersInjector.create(detailPresenterProvider);
        }

        /**
         * Sets the DetailPresenter on the given fragment.
         */
        @Override
        public void inject(FoldersFragment arg0) {
            foldersFragmentMembersInjector.injectMembers(arg0);
        }
    }

    /**
     * Builder for DetailSongsFragment's subcomponent, defaulting PlayRecordModule2; it throws if
     * build() runs before seedInstance.
     */
    private final class ReceiverSubcomponentBuilder extends RecordPreviewBindingModule.RecordPreviewSubcomponentBuilder.BuilderImpl {
        private PlayRecordModule2 playRecordModule2;

        private DetailSongsFragment detailSongsFragment;

        @Override
        public RecordPreviewBindingModule.RecordPreviewSubcomponentBuilder build() {
            if (playRecordModule2 == null) {
                this.playRecordModule2 = new PlayRecordModule2();
            }
            if (detailSongsFragment == null) {
                throw new IllegalStateException(DetailSongsFragment.class.getCanonicalName() + " must be set");
            }
            return new ReceiverSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(DetailSongsFragment instance) {
            this.detailSongsFragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for one DetailSongsFragment injection, built with BrowseContract types.
     */
    private final class ReceiverSubcomponentImpl implements RecordPreviewBindingModule.RecordPreviewSubcomponentBuilder {
        private Provider<DetailSongsFragment> detailSongsFragmentProvider;

        private Provider<Context> contextProvider;

        private Provider<BrowseContract.BrowseView> browseViewProvider;

        private Provider<ArtistSongsPresenter> artistSongsPresenterProvider;

        private Provider<BrowseContract.BrowsePresenter> browsePresenterProvider;

        private MembersInjector<DetailSongsFragment> detailSongsFragmentMembersInjector;

        private ReceiverSubcomponentImpl(ReceiverSubcomponentBuilder builder) {

            initialize(builder);
        }

        /**
         * Context and BrowseView are cached from the seeded fragment, and an ArtistSongsPresenter
         * built from them is cached as the BrowsePresenter.
         */
        private void initialize(final ReceiverSubcomponentBuilder builder) {
            this.detailSongsFragmentProvider = InstanceFactory.create(builder.detailSongsFragment);
            this.contextProvider = DoubleCheck.provider(ProvideContextFactory.create(builder.playRecordModule2, detailSongsFragmentProvider));
            this.browseViewProvider = DoubleCheck.provider(ProvideListenerFactory.create(builder.playRecordModule2, detailSongsFragmentProvider));
            // Uncached, so only the DoubleCheck around ProvideAdapterFactory below limits it to
            // one use through that path.
            this.artistSongsPresenterProvider =
                    ArtistSongsPresenterFactory.create(MembersInjectors.noOp(), contextProvider, browseViewProvider);
            this.browsePresenterProvider = DoubleCheck.provider(ProvideAdapterFactory.create(builder.playRecordModule2, artistSongsPresenterProvider));
            this.detailSongsFragmentMembersInjector =
                    DetailSongsFragmentMembersInjector.create(browsePresenterProvider);
        }

        /**
         * Sets the BrowsePresenter on the given fragment.
         */
        @Override
        public void inject(DetailSongsFragment arg0) {
            detailSongsFragmentMembersInjector.injectMembers(arg0);
        }
    }

    /**
     * Builder for ArtistsFragment's subcomponent, defaulting ServiceModule; the fragment must be
     * seeded first.
     */
    private final class FragmentSubcomponentBuilder extends RecordBindingModule.RecordSubcomponentBuilder.BuilderImpl {
        private ServiceModule serviceModule;

        private ArtistsFragment artistsFragment;

        @Override
        public RecordBindingModule.RecordSubcomponentBuilder build() {
            if (serviceModule == null) {
                this.serviceModule = new ServiceModule();
            }
            if (artistsFragment == null) {
                throw new IllegalStateException(ArtistsFragment.class.getCanonicalName() + " must be set");
            }
            return new FragmentSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(ArtistsFragment instance) {
            this.artistsFragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for one ArtistsFragment injection, built with ListContract types and ServiceModule.
     */
    private final class FragmentSubcomponentImpl implements RecordBindingModule.RecordSubcomponentBuilder {
        private Provider<ArtistsFragment> artistsFragmentProvider;

        private Provider<Context> contextProvider;

        private Provider<ListContract.ListView> listViewProvider;

        private Provider<ArtistsPresenter> artistsPresenterProvider;

        private Provider<ListContract.ListPresenter> listPresenterProvider;

        private MembersInjector<ArtistsFragment> artistsFragmentMembersInjector;

        private FragmentSubcomponentImpl(FragmentSubcomponentBuilder builder) {

            initialize(builder);
        }

        private void initialize(final FragmentSubcomponentBuilder builder) {
            this.artistsFragmentProvider = InstanceFactory.create(builder.artistsFragment);
            // ServiceModule.provideServiceContext returns the fragment's own getContext(). It is
            // cached, so the first value is kept for the life of this subcomponent.
            this.contextProvider = DoubleCheck.provider(ServiceContextFactory.create(builder.serviceModule, artistsFragmentProvider));
            // ServiceModule.provideServiceCache returns the fragment itself as the ListView,
            // cached once.
            this.listViewProvider = DoubleCheck.provider(ServiceCacheFactory.create(builder.serviceModule, artistsFragmentProvider));
            this.artistsPresenterProvider =
                    ArtistsPresenterFactory.create(MembersInjectors.noOp(), contextProvider, listViewProvider);
            // ServiceModule.provideServiceStore returns the ArtistsPresenter unchanged, so caching
            // here fixes one ArtistsPresenter as the ListPresenter.
            this.listPresenterProvider = DoubleCheck.provider(ServiceStoreFactory.create(builder.serviceModule, artistsPresenterProvider));
            this.artistsFragmentMembersInjector =
                    ArtistsFragmentMembersInjector.create(listPresenterProvider);
        }

        /**
         * Sets the ListPresenter on the given fragment.
         */
        @Override
        public void inject(ArtistsFragment arg0) {
            artistsFragmentMembersInjector.injectMembers(arg0);
        }
    }

    /**
     * Builder for AllSongsFragment's subcomponent, defaulting PlayerModule; the fragment must be
     * seeded first.
     */
    private final class ActivitySubcomponentBuilder extends PlayRecordBindingModule.PlayRecordSubcomponentBuilder.BuilderImpl {
        private PlayerModule playerModule;

        private AllSongsFragment allSongsFragment;

        @Override
        public PlayRecordBindingModule.PlayRecordSubcomponentBuilder build() {
            if (playerModule == null) {
                this.playerModule = new PlayerModule();
            }
            if (allSongsFragment == null) {
                throw new IllegalStateException(AllSongsFragment.class.getCanonicalName() + " must be set");
            }
            return new ActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(AllSongsFragment instance) {
            this.allSongsFragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Graph for one AllSongsFragment injection, built with PlayerContract types.
     */
    private final class ActivitySubcomponentImpl implements PlayRecordBindingModule.PlayRecordSubcomponentBuilder {
        private Provider<AllSongsFragment> allSongsFragmentProvider;

        private Provider<Context> contextProvider;

        private Provider<PlayerContract.PlayerCallback> playerCallbackProvider;

        private Provider<AllSongsPresenter> allSongsPresenterProvider;

        private Provider<PlayerContract.PlayerController> playerControllerProvider;

        private MembersInjector<AllSongsFragment> allSongsFragmentMembersInjector;

        private ActivitySubcomponentImpl(ActivitySubcomponentBuilder builder) {

            initialize(builder);
        }

        private void initialize(final ActivitySubcomponentBuilder builder) {
            this.allSongsFragmentProvider = InstanceFactory.create(builder.allSongsFragment);
            // The Context and the PlayerCallback both come from PlayerModule with the seeded
            // fragment, and each is cached per subcomponent.
            this.contextProvider = DoubleCheck.provider(ActivityContextFactory.create(builder.playerModule, allSongsFragmentProvider));
            this.playerCallbackProvider = DoubleCheck.provider(ActivityStoreFactory.create(builder.playerModule, allSongsFragmentProvider));
            this.allSongsPresenterProvider = AllSongsPresenterFactory.create(MembersInjectors.noOp(), contextProvider, playerCallbackProvider);
            // Caches the controller, so only one AllSongsPresenter is built through this path even
            // though its own provider is uncached.
            this.playerControllerProvider = DoubleCheck.provider(ActivityTaskFactory.create(builder.playerModule, allSongsPresenterProvider));
            this.allSongsFragmentMembersInjector =
                    AllSongsFragmentMembersInjector.create(playerControllerProvider);
        }

        /**
         * Sets the PlayerController on the given fragment.
         */
        @Override
        public void inject(AllSongsFragment arg0) {
            allSongsFragmentMembersInjector.injectMembers(arg0);
        }
    }
}
