/*
 * Builds the RecordActivity object graph: a context provider built from the ContextHolder and an
 * ad view provider built from the ModuleHolder feed the RecordPresenter factory together with the
 * presenter's members injector. The resulting presenter provider then fills the activity's fields.
 * Both holders must be given to the builder before build, or it throws.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import cos.mos.youtubeplayer.record.RecordActivity;
import cos.mos.youtubeplayer.record.RecordActivityMembersInjector;
import cos.mos.youtubeplayer.record.contract.AdContract;
import cos.mos.youtubeplayer.record.presenter.RecordPresenter;
import cos.mos.youtubeplayer.record.presenter.RecordPresenterFactory;
import cos.mos.youtubeplayer.record.presenter.RecordPresenterMembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

public final class RecordComponentImpl implements RecordInjector {

    private MembersInjector<RecordActivity> injector;
    private Provider<Context> context;
    private Provider<AdContract.AdView> adViewProvider;
    private Provider<RecordPresenter> presenterProvider;
    private MembersInjector<RecordPresenter> recordInjector;

    private RecordComponentImpl(RecordComponentBuilder builder) {
        initialize(builder);
    }

    public static RecordComponentBuilder builder() {
        return new RecordComponentBuilder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final RecordComponentBuilder builder) {
        this.recordInjector = RecordPresenterMembersInjector.create();
        // The ContextHolder stored by contextModule(...) backs the context, and the ModuleHolder
        // stored by moduleHolder(...) backs the ad view.
        this.context = ContextProviderFactory.create(builder.recordModule);
        this.adViewProvider = ModuleProviderFactory.create(builder.contextModule);
        this.presenterProvider =
                RecordPresenterFactory.create(recordInjector, context, adViewProvider);
        // Assigned last because create captures presenterProvider as it stands at this point.
        this.injector = RecordActivityMembersInjector.create(presenterProvider);
    }

    @Override
    public void injectRecordActivity(RecordActivity activity) {
        injector.injectMembers(activity);
    }

    public static final class RecordComponentBuilder {
        private ContextHolder recordModule;
        private ModuleHolder contextModule;

        private RecordComponentBuilder() {
        }

        /**
         * Both holders are required; for example, omitting the ModuleHolder throws
         * "cos.mos.youtubeplayer.record.di.ModuleHolder must be set".
         */
        public RecordInjector build() {
            if (recordModule == null) {
                throw new IllegalStateException(
                        ContextHolder.class.getCanonicalName() + " must be set");
            }
            if (contextModule == null) {
                throw new IllegalStateException(
                        ModuleHolder.class.getCanonicalName() + " must be set");
            }
            return new RecordComponentImpl(this);
        }

        /**
         * Stores the ContextHolder; checkNotNull rejects null right away, and returning this
         * allows chained calls.
         */
        public RecordComponentBuilder contextModule(ContextHolder recordModule) {
            this.recordModule = Preconditions.checkNotNull(recordModule);
            return this;
        }

        /**
         * Stores the ModuleHolder under the same null rule and chaining as contextModule.
         */
        public RecordComponentBuilder moduleHolder(ModuleHolder contextModule) {
            this.contextModule = Preconditions.checkNotNull(contextModule);
            return this;
        }
    }
}
