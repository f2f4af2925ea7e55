/*
 * Wires RecordPreviewActivity to a Dagger DispatchingAndroidInjector whose map has one key,
 * RecordPreviewFragment, bound to a provider of fresh subcomponent builders. When the activity
 * injects that fragment, the dispatcher takes a builder, seeds it with the fragment and builds a
 * subcomponent that injects the fragment. The subcomponent derives a context and a
 * MainContract.MainView from the fragment, feeds both to the RecordPreviewPresenter factory and
 * exposes the result as a MainContract.MainPresenter. Providers are created once in the
 * constructors and shared by later inject calls.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;
import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.record.RecordPreviewActivity;
import cos.mos.youtubeplayer.record.RecordPreviewActivityMembersInjector;
import cos.mos.youtubeplayer.record.contract.MainContract;
import cos.mos.youtubeplayer.record.presenter.RecordPreviewPresenter;
import cos.mos.youtubeplayer.record.presenter.RecordPreviewPresenterFactory;
import cos.mos.youtubeplayer.record.ui.RecordPreviewFragment;
import cos.mos.youtubeplayer.record.ui.RecordPreviewFragmentMembersInjector;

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

public final class RecordPreviewComponentImpl implements RecordPreviewInjector {

    /**
     * Fills the activity's members from the dispatcher provider; it is assigned last since it
     * depends on the other fields.
     */
    private MembersInjector<RecordPreviewActivity> injector;
    /**
     * Its get builds a new subcomponent builder each time, so two fragment injections never share
     * a seeded fragment.
     */
    private Provider<RecordPreviewModuleX.ListBuilder.ListBuilderImpl>
            recordPreviewInjectorProvider;
    private Provider<AndroidInjector.Factory<? extends Fragment>>
            subcomponentBuilderProvider;
    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>>
            subcomponentBuilderMapProvider;
    private Provider<DispatchingAndroidInjector<Fragment>> subcomponentFactory;

    private RecordPreviewComponentImpl(RecordPreviewComponentBuilder builder) {
        initialize(builder);
    }

    /**
     * No modules or seeds are needed, so the builder is created and built in one step.
     */
    public static RecordPreviewInjector create() {
        return new RecordPreviewComponentBuilder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final RecordPreviewComponentBuilder builder) {
        // No DoubleCheck wraps this Factory, so each call to get really creates a new builder.
        this.recordPreviewInjectorProvider =
                new Factory() {
                    @Override
                    public RecordPreviewModuleX.ListBuilder.ListBuilderImpl get() {
                        return new RecordPreviewSubcomponentBuilderImpl();
                    }
                };
        // Widen the builder provider to the map's value type.
        this.subcomponentBuilderProvider =
                (Provider) recordPreviewInjectorProvider;
        // Capacity 1 and one key: only RecordPreviewFragment can be injected through this
        // dispatcher; other fragment classes find no builder.
        this.subcomponentBuilderMapProvider =
                MapProviderFactory.<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>builder(1)
                        .put(RecordPreviewFragment.class,
                                subcomponentBuilderProvider)
                        .build();
        // create captures the map provider's current value, so the map must already be assigned
        // here, and this provider must exist before the members injector below.
        this.subcomponentFactory = DispatchingAndroidInjector_Factory.create(subcomponentBuilderMapProvider);
        this.injector = RecordPreviewActivityMembersInjector.create(subcomponentFactory);
    }

    @Override
    public void injectRecordPreviewActivity(RecordPreviewActivity activity) {
        injector.injectMembers(activity);
    }

    /**
     * Holds no state; the private constructor leaves create as the only entry point.
     */
    public static final class RecordPreviewComponentBuilder {

        private RecordPreviewComponentBuilder() {
        }

        public RecordPreviewInjector build() {
            return new RecordPreviewComponentImpl(this);
        }
    }

    /**
     * seedInstance must be called before build; otherwise build throws IllegalStateException.
     */
    private final class RecordPreviewSubcomponentBuilderImpl
            extends RecordPreviewModuleX.ListBuilder.ListBuilderImpl {
        /**
         * Module instance behind the context, view and presenter bindings; build fills in a
         * default when it is still null.
         */
        private ListProviders listProviders;
        /**
         * The fragment to inject; checkNotNull in seedInstance rejects null before build runs.
         */
        private RecordPreviewFragment recordPreviewFragment;

        @Override
        public RecordPreviewModuleX.ListBuilder build() {
            if (listProviders == null) {
                this.listProviders = new ListProviders();
            }
            if (recordPreviewFragment == null) {
                // For example, building without a seed throws
                // "cos.mos.youtubeplayer.record.ui.RecordPreviewFragment must be set".
                throw new IllegalStateException(
                        RecordPreviewFragment.class.getCanonicalName() + " must be set");
            }
            return new RecordPreviewSubcomponentImpl(this);
        }

        @Override
        public void seedInstance(RecordPreviewFragment arg0) {
            this.recordPreviewFragment = Preconditions.checkNotNull(arg0);
        }
    }

    /**
     * One instance exists per fragment injection, so its DoubleCheck caches are scoped to that
     * single injection.
     */
    private final class RecordPreviewSubcomponentImpl implements RecordPreviewModuleX.ListBuilder {
        private MembersInjector<RecordPreviewFragment> injector;
        private Provider<RecordPreviewFragment> recordPreviewFragment;
        private Provider<Context> contextProvider;
        private Provider<MainContract.MainView> viewProvider;
        private Provider<RecordPreviewPresenter> presenterProvider;
        private Provider<MainContract.MainPresenter> mainPresenterProvider;

        private RecordPreviewSubcomponentImpl(RecordPreviewSubcomponentBuilderImpl builder) {
            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final RecordPreviewSubcomponentBuilderImpl builder) {
            // Wraps the seeded fragment so every get returns the same object.
            this.recordPreviewFragment = InstanceFactory.create(builder.recordPreviewFragment);
            // Context and view depend only on the fragment and the module, so their relative order
            // does not matter; both are cached after the first get.
            this.contextProvider =
                    DoubleCheck.provider(ContextFactory3.create(builder.listProviders, recordPreviewFragment));
            this.viewProvider =
                    DoubleCheck.provider(
                            ViewFactory3.create(
                                    builder.listProviders,
                                    recordPreviewFragment));
            // Fed with the cached context and view, so every presenter built here sees the same
            // pair.
            this.presenterProvider =
                    RecordPreviewPresenterFactory.create(contextProvider, viewProvider);
            // The outer DoubleCheck caches what PresenterFactory3 returns, so repeated gets give
            // one presenter instance.
            this.mainPresenterProvider =
                    DoubleCheck.provider(PresenterFactory3.create(builder.listProviders, presenterProvider));
            // Assigned last because it reads mainPresenterProvider, which must already be set.
            this.injector = RecordPreviewFragmentMembersInjector.create(mainPresenterProvider);
        }

        @Override
        public void inject(RecordPreviewFragment fragment) {
            injector.injectMembers(fragment);
        }
    }

}
