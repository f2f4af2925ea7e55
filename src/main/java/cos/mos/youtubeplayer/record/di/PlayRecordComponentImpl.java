/*
 * Wires PlayRecordActivity to a Dagger DispatchingAndroidInjector whose map has one key,
 * PlayRecordFragment, bound to a provider of fresh subcomponent builders. When the activity
 * injects a PlayRecordFragment, the dispatcher takes a builder from that map, seeds it with the
 * fragment and builds a subcomponent that injects the fragment. Inside the subcomponent, the view
 * and context come from the seeded fragment, both feed the PlayRecordPresenter factory, and the
 * result is exposed as a RecordContract.RecordPresenter. All providers are set up in the
 * constructors, so they are ready before any inject call.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;
import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.record.PlayRecordActivity;
import cos.mos.youtubeplayer.record.PlayRecordActivityMembersInjector;
import cos.mos.youtubeplayer.record.contract.RecordContract;
import cos.mos.youtubeplayer.record.presenter.PlayRecordPresenter;
import cos.mos.youtubeplayer.record.presenter.PlayRecordPresenterFactory;
import cos.mos.youtubeplayer.record.ui.PlayRecordFragment;
import cos.mos.youtubeplayer.record.ui.PlayRecordFragmentMembersInjector;

import java.util.Map;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

public final class PlayRecordComponentImpl implements PlayRecordInjector {

    /**
     * Fills the activity's members from the dispatcher provider; it is assigned last in initialize
     * because it depends on every other field.
     */
    private MembersInjector<PlayRecordActivity> injector;
    /**
     * Its get returns a new builder each time, so each fragment injection gets its own builder and
     * its own seeded fragment.
     */
    private Provider<PlayRecordModule.PlayRecordBuilder.PlayRecordBuilderImpl> playRecordSubcomponentBuilderProvider;
    private Provider<AndroidInjector.Factory<? extends Fragment>> subcomponentBuilderProvider;
    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>> subcomponentBuilderMapProvider;
    private Provider<DispatchingAndroidInjector<Fragment>> subcomponentFactory;

    private PlayRecordComponentImpl(PlayRecordComponentBuilder builder) {
        initialize(builder);
    }

    /**
     * The component needs no modules or seed values, so the builder is created and built in one
     * step.
     */
    public static PlayRecordInjector create() {
        return new PlayRecordComponentBuilder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final PlayRecordComponentBuilder builder) {
        // A plain Factory with no DoubleCheck around it, so nothing is cached between calls to
        // get.
        this.playRecordSubcomponentBuilderProvider =
                new Factory() {
                    @Override
                    public PlayRecordModule.PlayRecordBuilder.PlayRecordBuilderImpl get() {
                        return new PlayRecordSubcomponentBuilderImpl();
                    }
                };
        // Widen the builder provider to the map's value type.
        this.subcomponentBuilderProvider =
                (Provider) playRecordSubcomponentBuilderProvider;
        // Capacity 1 and a single key: a fragment of any other class finds no builder in this map,
        // so the dispatcher cannot inject it.
        this.subcomponentBuilderMapProvider =
                MapProviderFactory.<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>builder(1)
                        .put(PlayRecordFragment.class,
                                subcomponentBuilderProvider)
                        .build();
        // Each create call captures the field value current at that moment, so the map must be
        // assigned before this line and the dispatcher before the next; reordering would pass null
        // providers along.
        this.subcomponentFactory = DispatchingAndroidInjector_Factory.create(subcomponentBuilderMapProvider);
        this.injector = PlayRecordActivityMembersInjector.create(subcomponentFactory);
    }

    @Override
    public void injectPlayRecordActivity(PlayRecordActivity activity) {
        injector.injectMembers(activity);
    }

    /**
     * Holds no state; the private constructor means create is the only way to get one.
     */
    public static final class PlayRecordComponentBuilder {

        private PlayRecordComponentBuilder() {
        }

        public PlayRecordInjector build() {
            return new PlayRecordComponentImpl(this);
        }
    }

    /**
     * Follows the seed-then-build order: seedInstance must run before build, or build throws
     * IllegalStateException.
     */
    private final class PlayRecordSubcomponentBuilderImpl
            extends PlayRecordModule.PlayRecordBuilder.PlayRecordBuilderImpl {

        /**
         * Module instance that backs the view, context and presenter bindings; build creates a
         * default one whenever it is still null.
         */
        private PresenterProviders presenterProviders;
        /**
         * The fragment being injected; checkNotNull in seedInstance rejects null at seed time
         * rather than at build time.
         */
        private PlayRecordFragment playRecordActivity;

        @Override
        public PlayRecordModule.PlayRecordBuilder build() {
            if (presenterProviders == null) {
                this.presenterProviders = new PresenterProviders();
            }
            // For example, building without a seed throws with the message
            // "cos.mos.youtubeplayer.record.ui.PlayRecordFragment must be set".
            if (playRecordActivity == null) {
                throw new IllegalStateException(
                        PlayRecordFragment.class.getCanonicalName() + " must be set");
            }
            return new PlayRecordSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(PlayRecordFragment arg0) {
            this.playRecordActivity = Preconditions.checkNotNull(arg0);
        }
    }

    /**
     * One instance exists per fragment injection, so the DoubleCheck caches below last only as
     * long as this subcomponent does.
     */
    private final class PlayRecordSubcomponentImpl implements PlayRecordModule.PlayRecordBuilder {

        private MembersInjector<PlayRecordFragment> injector;
        private Provider<PlayRecordFragment> playRecordFragmentProvider;
        private Provider<RecordContract.RecordView> viewProvider;
        private Provider<Context> contextProvider;
        private Provider<PlayRecordPresenter> presenterProvider;
        private Provider<RecordContract.RecordPresenter> detailRecordPresenterProvider2;

        private PlayRecordSubcomponentImpl(PlayRecordSubcomponentBuilderImpl builder) {
            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final PlayRecordSubcomponentBuilderImpl builder) {
            // Wraps the seeded fragment so every get returns that same fragment object.
            this.playRecordFragmentProvider = InstanceFactory.create(builder.playRecordActivity);
            // DoubleCheck computes the view on the first get and returns the cached value
            // afterwards, within this subcomponent.
            this.viewProvider =
                    DoubleCheck.provider(
                            ViewFactory2.create(
                                    builder.presenterProviders,
                                    playRecordFragmentProvider));
            this.contextProvider =
                    DoubleCheck.provider(ContextFactory2.create(builder.presenterProviders, playRecordFragmentProvider));
            // Uses the cached view and context, so presenters built here share one view and one
            // context per subcomponent.
            this.presenterProvider =
                    PlayRecordPresenterFactory.create(viewProvider, contextProvider);
            // The outer DoubleCheck caches what PresenterFactory2 returns, so repeated gets on
            // this provider yield one presenter instance.
            this.detailRecordPresenterProvider2 =
                    DoubleCheck.provider(PresenterFactory2.create(builder.presenterProviders, presenterProvider));
            // Assigned last because it reads the presenter provider set just above.
            this.injector = PlayRecordFragmentMembersInjector.create(detailRecordPresenterProvider2);
        }

        @Override
        public void inject(PlayRecordFragment fragment) {
            injector.injectMembers(fragment);
        }
    }

}
