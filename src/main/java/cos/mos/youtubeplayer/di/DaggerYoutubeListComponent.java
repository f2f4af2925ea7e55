/*
 * Wires fragment injection for YoutubeListActivity through a single map entry: YoutubeListFragment
 * maps to a builder whose subcomponent makes the fragment the TrackEditListener, builds an
 * ItemPresenter from it and injects that presenter back as the TrackEditView. The map feeds a
 * DispatchingAndroidInjector, whose provider reaches the activity through
 * YoutubeListActivityInjector and also reaches the fragment. Any injection the fragment requests
 * therefore resolves against this one-entry map. The component is made through builder(), and
 * build() fails unless activity(...) was called with a non-null activity.
 */
package cos.mos.youtubeplayer.di;

import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.YoutubeListActivity;
import cos.mos.youtubeplayer.YoutubeListActivityInjector;
import cos.mos.youtubeplayer.contract.TrackEditContract.TrackEditListener;
import cos.mos.youtubeplayer.contract.TrackEditContract.TrackEditView;
import cos.mos.youtubeplayer.fragments.FragmentMembersInjector;
import cos.mos.youtubeplayer.fragments.YoutubeListFragment;
import cos.mos.youtubeplayer.presenter.ItemPresenter;
import cos.mos.youtubeplayer.presenter.ItemPresenterFactory;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerYoutubeListComponent implements YoutubeListComponent {

    /**
     * Hands out a new YoutubeListSubcomponentBuilder on every get(); the next field is the same
     * object raw-cast to fit the map's value type.
     */
    private Provider<SearchActivityBuilders.SearchSubcomponent.Builder>
            youtubeListBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> youtubeListBuilderInjectorProvider;

    /**
     * Single-entry map; for a fragment of any other class the dispatcher finds no factory and
     * throws.
     */
    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>> injectorFactoryMap;

    private Provider<DispatchingAndroidInjector<Fragment>> androidInjectorFactory;

    // Fills the activity's fragmentInjector.
    private MembersInjector<YoutubeListActivity> youtubeListActivityInjector;

    /**
     * Reached only through Builder.build, after the activity check.
     */
    private DaggerYoutubeListComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Returns the interface type, so callers see only activity(...) and build().
     */
    public static YoutubeListComponent.Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.youtubeListBuilderProvider =
                new Factory<SearchActivityBuilders.SearchSubcomponent.Builder>() {
                    @Override
                    public SearchActivityBuilders.SearchSubcomponent.Builder get() {
                        return new YoutubeListSubcomponentBuilder();
                    }
                };
        this.youtubeListBuilderInjectorProvider = (Provider) youtubeListBuilderProvider;
        // builder(1) matches the single put; supporting another fragment class means adding an
        // entry here with a builder that seeds that class.
        this.injectorFactoryMap =
                MapProviderFactory.<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>builder(1)
                        .put(
                                YoutubeListFragment.class,
                                (Provider) youtubeListBuilderInjectorProvider)
                        .build();
        this.androidInjectorFactory = DispatchingAndroidInjector_Factory.create(injectorFactoryMap);
        this.youtubeListActivityInjector =
                YoutubeListActivityInjector.create(androidInjectorFactory);
    }

    @Override
    public void inject(YoutubeListActivity activity) {
        youtubeListActivityInjector.injectMembers(activity);
    }

    /**
     * Private, so it is reachable only through builder().
     */
    private static final class Builder implements YoutubeListComponent.Builder {

        private YoutubeListActivity activity;

        @Override
        public YoutubeListComponent.Builder activity(YoutubeListActivity activity) {
            return setActivity(activity);
        }

        @Override
        public YoutubeListComponent build() {
            if (activity == null) {
                throw new IllegalStateException(
                        YoutubeListActivity.class.getCanonicalName() + " must be set");
            }
            return new DaggerYoutubeListComponent(this);
        }

        /**
         * Returns this for chaining, and a second call replaces the stored activity.
         */
        public Builder setActivity(YoutubeListActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }
    }

    /**
     * Each fragment gets its own builder, and build throws IllegalStateException unless
     * seedInstance supplied a non-null YoutubeListFragment.
     */
    private final class YoutubeListSubcomponentBuilder
            extends SearchActivityBuilders.SearchSubcomponent.Builder {

        private YoutubeListFragment fragment;

        @Override
        public SearchActivityBuilders.SearchSubcomponent build() {
            if (fragment == null) {
                throw new IllegalStateException(
                        YoutubeListFragment.class.getCanonicalName() + " must be set");
            }
            return new YoutubeListSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(YoutubeListFragment instance) {
            this.fragment = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Per-fragment graph: trackEditViewProvider caches the first ItemPresenter it gets, so the
     * fragment sees one presenter per subcomponent.
     */
    private final class YoutubeListSubcomponentImpl
            implements SearchActivityBuilders.SearchSubcomponent {

        private Provider<YoutubeListFragment> fragmentProvider;

        private Provider<TrackEditListener> trackEditListenerProvider;

        private Provider<ItemPresenter> itemPresenterProvider;

        private Provider<TrackEditView> trackEditViewProvider;

        private MembersInjector<YoutubeListFragment> membersInjector;

        private YoutubeListSubcomponentImpl(YoutubeListSubcomponentBuilder builder) {

            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final YoutubeListSubcomponentBuilder builder) {
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            this.trackEditListenerProvider = DoubleCheck.provider((Provider) fragmentProvider);
            this.itemPresenterProvider =
                    ItemPresenterFactory.create(trackEditListenerProvider);
            this.trackEditViewProvider = DoubleCheck.provider((Provider) itemPresenterProvider);
            // Reaches the outer component's dispatcher provider, which is why this subcomponent
            // class is inner rather than static.
            this.membersInjector =
                    FragmentMembersInjector.create(
                            DaggerYoutubeListComponent.this.androidInjectorFactory,
                            trackEditViewProvider);
        }

        @Override
        public void inject(YoutubeListFragment fragment) {
            membersInjector.injectMembers(fragment);
        }
    }
}
