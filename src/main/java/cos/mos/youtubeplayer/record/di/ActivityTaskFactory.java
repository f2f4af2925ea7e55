/*
 * Yields the PlayerContract.PlayerController by handing an AllSongsPresenter to
 * PlayerModule.providePresenter. The component's presenter provider is uncached, so each get()
 * here builds a new presenter, and the DoubleCheck wrapper around this factory keeps one
 * controller per subcomponent.
 */
package cos.mos.youtubeplayer.record.di;

import javax.inject.Provider;

import cos.mos.youtubeplayer.record.contract.PlayerContract;
import cos.mos.youtubeplayer.record.presenter.AllSongsPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityTaskFactory implements Factory<PlayerContract.PlayerController> {

    private final PlayerModule module;

    private final Provider<AllSongsPresenter> provider;

    public ActivityTaskFactory(PlayerModule module,
                                               Provider<AllSongsPresenter> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public PlayerContract.PlayerController get() {
        return Preconditions.checkNotNull(module.providePresenter(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PlayerContract.PlayerController> create(PlayerModule module,
                                                                        Provider<AllSongsPresenter> provider) {
        // Static entry used by the component; it only stores both arguments, so nothing is
        // resolved until get().
        return new ActivityTaskFactory(module, provider);
    }
}
