/*
 * Builds the object graph for CC0MusicListActivity and for each MusicListFragment inside it. A
 * caller gets a builder, supplies the activity, calls build() and then inject(activity).
 * initialize wires the providers once. The activity receives a DispatchingAndroidInjector whose
 * map sends MusicListFragment to a new MusicListInjectorBuilder. Each MusicListInjectorImpl built
 * from that builder shares this component's Context and dispatching injector while keeping one
 * presenter of its own.
 */
package cos.mos.youtubeplayer.di;

import android.content.Context;
import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.CC0MusicListActivity;
import cos.mos.youtubeplayer.CC0MusicListActivityInjector;
import cos.mos.youtubeplayer.contract.PlayerContract;
import cos.mos.youtubeplayer.fragments.MusicListFragment;
import cos.mos.youtubeplayer.fragments.MusicListFragmentMembersInjector;
import cos.mos.youtubeplayer.presenter.MusicListPresenter;
import cos.mos.youtubeplayer.presenter.MusicListPresenterFactory;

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

public final class DaggerActivityComponent implements ActivityComponent {
    /**
     * DoubleCheck memoizes it, so every fragment injector made by this component shares one
     * application Context.
     */
    private Provider<Context> contextProvider;

    private Provider<CC0MusicListActivity> activityProvider;

    private Provider<ActivityInjectorModule.ActivityInjector.ActivityInjectorBuilder> musicListBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> builderProvider;

    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>> injectorMapProvider;

    private Provider<DispatchingAndroidInjector<Fragment>> injectorFactory;

    private MembersInjector<CC0MusicListActivity> activityInjector;

    private DaggerActivityComponent(ActivityComponentBuilderImpl builder) {
        initialize(builder);
    }

    public static ActivityComponentBuilder builder() {
        return new DaggerActivityComponent.ActivityComponentBuilderImpl();
    }

    private void initialize(final ActivityComponentBuilderImpl builder) {
        // Returns a new MusicListInjectorBuilder on every get(), so each fragment injection starts
        // from an empty builder.
        this.musicListBuilderProvider = new Factory<ActivityInjectorModule.ActivityInjector.ActivityInjectorBuilder>() {
            @Override
            public ActivityInjectorModule.ActivityInjector.ActivityInjectorBuilder get() {
                return new DaggerActivityComponent.MusicListInjectorBuilder();
            }
        };
        // The raw cast widens the builder provider to the map's value type. The builder qualifies
        // because AndroidInjector.Builder implements AndroidInjector.Factory.
        this.builderProvider = (Provider) this.musicListBuilderProvider;
        // A one-entry map keyed by MusicListFragment.class, so only fragments of that exact class
        // find an injector factory here.
        this.injectorMapProvider = MapProviderFactory.<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>builder(1).put(MusicListFragment.class, this.builderProvider).build();
        // Must be created after the map it reads, and the activity injector needs this factory in
        // turn; reordering these assignments would pass a null provider to create.
        this.injectorFactory = DispatchingAndroidInjector_Factory.create(this.injectorMapProvider);
        this.activityInjector = CC0MusicListActivityInjector.create(this.injectorFactory);
        this.activityProvider = InstanceFactory.create(builder.activity);
        // ContextFactory asks the activity for its application context on each get(); DoubleCheck
        // runs it once and reuses the result.
        this.contextProvider = DoubleCheck.provider(ContextFactory.create(this.activityProvider));
    }

    @Override
    public void inject(CC0MusicListActivity activity) {
        this.activityInjector.injectMembers(activity);
    }

    private final class MusicListInjectorBuilder extends ActivityInjectorModule.ActivityInjector.ActivityInjectorBuilder {
        private MusicListFragment fragment;

        private MusicListInjectorBuilder() {
        }

        @Override
        public void seedInstance(MusicListFragment fragment) {
            // Rejects null at once with a NullPointerException, so build() sees a null fragment
            // only when seedInstance was never called.
            this.fragment = Preconditions.checkNotNull(fragment);
        }

        @Override
        public ActivityInjectorModule.ActivityInjector build() {
            if (this.fragment == null) {
                throw new IllegalStateException(MusicListFragment.class.getCanonicalName() + " must be set");
            }
            return new MusicListInjectorImpl(this);
        }
    }

    private final class MusicListInjectorImpl implements ActivityInjectorModule.ActivityInjector {
        private Provider<MusicListPresenter> presenterProvider;

        private Provider<MusicListFragment> fragmentProvider;

        private Provider<PlayerContract.PlayerListener> playerListenerProvider;

        private Provider<PlayerContract.PlayerState> playerStateProvider;

        private MembersInjector<MusicListFragment> fragmentInjector;

        private MusicListInjectorImpl(MusicListInjectorBuilder builder) {
            initialize(builder);
        }

        /**
         * Reads the outer contextProvider and injectorFactory, which the outer initialize must
         * have assigned before any fragment injector is built.
         */
        private void initialize(final MusicListInjectorBuilder builder) {
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            // The raw cast makes the fragment itself serve as PlayerContract.PlayerListener, so
            // MusicListFragment must implement that interface. DoubleCheck adds caching over an
            // instance that is already fixed.
            this.playerListenerProvider = DoubleCheck.provider((Provider) this.fragmentProvider);
            this.presenterProvider = MusicListPresenterFactory.create(DaggerActivityComponent.this.contextProvider, this.playerListenerProvider);
            // DoubleCheck keeps one presenter per MusicListInjectorImpl, and the raw cast exposes
            // it as PlayerContract.PlayerState, which MusicListPresenter must therefore implement.
            this.playerStateProvider = DoubleCheck.provider((Provider) this.presenterProvider);
            this.fragmentInjector = MusicListFragmentMembersInjector.create(DaggerActivityComponent.this.injectorFactory, this.playerStateProvider);
        }

        @Override
        public void inject(MusicListFragment fragment) {
            this.fragmentInjector.injectMembers(fragment);
        }
    }

    private static final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
        private CC0MusicListActivity activity;

        private ActivityComponentBuilderImpl() {
        }

        @Override
        public ActivityComponentBuilderImpl activity(CC0MusicListActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponent build() {
            // Throws when activity() was never called, because initialize needs the activity to
            // build activityProvider.
            if (this.activity == null) {
                throw new IllegalStateException(CC0MusicListActivity.class.getCanonicalName() + " must be set");
            }
            return new DaggerActivityComponent(this);
        }
    }
}
