/*
 * Builds the object graph for NewPlaylistItemActivity, whose dispatching fragment injector maps
 * NewPlaylistItemFragment to a new PlaylistInjectorBuilder on each request. A caller gets the
 * NewPlaylistItemComponentFactory from builder(), supplies a PlayVideoActivity, calls build() and
 * then inject(activity). Each PlaylistInjectorImpl uses the fragment as the PlaylistListener and
 * gets presenters from NewPlaylistItemPresenter_Factory using the PlayVideoActivity and that
 * listener. It passes them as the PlaylistView to NewPlaylistItemFragmentMembersInjector.
 */
package cos.mos.youtubeplayer.di;

import android.support.v4.app.Fragment;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.NewPlaylistItemActivityInjector;
import cos.mos.youtubeplayer.PlayVideoActivity;
import cos.mos.youtubeplayer.contract.PlaylistContract.PlaylistListener;
import cos.mos.youtubeplayer.contract.PlaylistContract.PlaylistView;
import cos.mos.youtubeplayer.fragments.NewPlaylistItemFragment;
import cos.mos.youtubeplayer.fragments.NewPlaylistItemFragmentMembersInjector;
import cos.mos.youtubeplayer.presenter.NewPlaylistItemPresenter;
import cos.mos.youtubeplayer.presenter.NewPlaylistItemPresenter_Factory;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerPlaylistComponent implements NewPlaylistItemComponent {
    /**
     * Only PlaylistInjectorImpl reads it, when a fragment is injected; injecting the activity
     * itself does not use it.
     */
    private Provider<PlayVideoActivity> playVideoActivityProvider;

    private Provider<SettingsActivityBuilders.SettingsSubcomponent.Builder> fragmentBuilderProvider;

    private Provider<AndroidInjector.Factory<? extends Fragment>> builderProvider;

    private Provider<Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>> injectorMapProvider;

    private Provider<DispatchingAndroidInjector<Fragment>> injectorFactory;

    private MembersInjector<NewPlaylistItemActivity> activityInjector;

    private DaggerPlaylistComponent(PlaylistComponentBuilderImpl builder) {
        initialize(builder);
    }

    public static NewPlaylistItemComponentFactory builder() {
        return new DaggerPlaylistComponent.PlaylistComponentBuilderImpl();
    }

    private void initialize(final PlaylistComponentBuilderImpl builder) {
        // Returns a new PlaylistInjectorBuilder on each get(), so every injected fragment gets its
        // own builder and injector.
        this.fragmentBuilderProvider = new Factory<SettingsActivityBuilders.SettingsSubcomponent.Builder>() {
            @Override
            public SettingsActivityBuilders.SettingsSubcomponent.Builder get() {
                return new DaggerPlaylistComponent.PlaylistInjectorBuilder();
            }
        };
        this.builderProvider = (Provider) this.fragmentBuilderProvider;
        // Holds one entry keyed by NewPlaylistItemFragment.class; its value is the builder
        // provider widened by the raw cast above.
        this.injectorMapProvider = MapProviderFactory.<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>builder(1).put(NewPlaylistItemFragment.class, this.builderProvider).build();
        this.injectorFactory = DispatchingAndroidInjector_Factory.create(this.injectorMapProvider);
        // NewPlaylistItemActivityInjector receives only the dispatching injector, not the
        // PlayVideoActivity.
        this.activityInjector = NewPlaylistItemActivityInjector.create(this.injectorFactory);
        // Assigned after the activity injector because nothing above reads it; only
        // PlaylistInjectorImpl.initialize does.
        this.playVideoActivityProvider = InstanceFactory.create(builder.playVideoActivity);
    }

    @Override
    public void inject(NewPlaylistItemActivity activity) {
        this.activityInjector.injectMembers(activity);
    }

    private final class PlaylistInjectorBuilder extends SettingsActivityBuilders.SettingsSubcomponent.Builder {
        private NewPlaylistItemFragment fragment;

        private PlaylistInjectorBuilder() {
        }

        @Override
        public void seedInstance(NewPlaylistItemFragment fragment) {
            // Null is rejected here with a NullPointerException; build() then throws
            // IllegalStateException if seedInstance was skipped.
            this.fragment = Preconditions.checkNotNull(fragment);
        }

        @Override
        public SettingsActivityBuilders.SettingsSubcomponent build() {
            if (this.fragment == null) {
                throw new IllegalStateException(NewPlaylistItemFragment.class.getCanonicalName() + " must be set");
            }
            return new PlaylistInjectorImpl(this);
        }
    }

    private final class PlaylistInjectorImpl implements SettingsActivityBuilders.SettingsSubcomponent {
        private Provider<NewPlaylistItemFragment> fragmentProvider;

        private Provider<PlaylistListener> listenerProvider;

        private Provider<NewPlaylistItemPresenter> presenterProvider;

        private Provider<PlaylistView> viewProvider;

        private MembersInjector<NewPlaylistItemFragment> fragmentInjector;

        private PlaylistInjectorImpl(PlaylistInjectorBuilder builder) {
            initialize(builder);
        }

        private void initialize(final PlaylistInjectorBuilder builder) {
            this.fragmentProvider = InstanceFactory.create(builder.fragment);
            // The raw cast lets the fragment instance serve as PlaylistListener, so
            // NewPlaylistItemFragment must implement that interface. No DoubleCheck is needed,
            // since InstanceFactory returns the same object.
            this.listenerProvider = (Provider) this.fragmentProvider;
            // MembersInjectors.noOp() means the presenter gets no field or method injection after
            // it is built. Unlike the music list wiring, no DoubleCheck wraps this provider, so
            // every get() goes back to NewPlaylistItemPresenter_Factory.
            this.presenterProvider = NewPlaylistItemPresenter_Factory.create(MembersInjectors.noOp(), DaggerPlaylistComponent.this.playVideoActivityProvider, this.listenerProvider);
            // The raw cast exposes the presenter provider as PlaylistView, so
            // NewPlaylistItemPresenter must implement that interface.
            this.viewProvider = (Provider) this.presenterProvider;
            // The fragment is injected with the activity's dispatching injector and the
            // PlaylistView provider.
            this.fragmentInjector = NewPlaylistItemFragmentMembersInjector.create(DaggerPlaylistComponent.this.injectorFactory, this.viewProvider);
        }

        @Override
        public void inject(NewPlaylistItemFragment fragment) {
            this.fragmentInjector.injectMembers(fragment);
        }
    }

    private static final class PlaylistComponentBuilderImpl implements NewPlaylistItemComponentFactory {
        private PlayVideoActivity playVideoActivity;

        private PlaylistComponentBuilderImpl() {
        }

        @Override
        public PlaylistComponentBuilderImpl playVideoActivity(PlayVideoActivity playVideoActivity) {
            this.playVideoActivity = Preconditions.checkNotNull(playVideoActivity);
            return this;
        }

        @Override
        public NewPlaylistItemComponent build() {
            // Throws when playVideoActivity() was never called, since the graph needs that
            // activity for playVideoActivityProvider.
            if (this.playVideoActivity == null) {
                throw new IllegalStateException(PlayVideoActivity.class.getCanonicalName() + " must be set");
            }
            return new DaggerPlaylistComponent(this);
        }
    }
}
