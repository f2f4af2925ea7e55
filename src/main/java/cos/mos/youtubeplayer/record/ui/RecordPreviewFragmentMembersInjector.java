/*
 * Assigns RecordPreviewFragment's presenter field from the a_2 instance given at construction;
 * create is a static factory for the same injector.
 */
package cos.mos.youtubeplayer.record.ui;

import cos.mos.youtubeplayer.record.contract.MainContract;
import dagger.MembersInjector;

public final class RecordPreviewFragmentMembersInjector implements MembersInjector<RecordPreviewFragment> {
    private final javax.inject.Provider<MainContract.MainPresenter> presenter;

    public RecordPreviewFragmentMembersInjector(javax.inject.Provider<MainContract.MainPresenter> presenter) {
        this.presenter = presenter;
    }

    public static MembersInjector<RecordPreviewFragment> create(
            javax.inject.Provider<MainContract.MainPresenter> presenter) {
        return new RecordPreviewFragmentMembersInjector(presenter);
    }

    @Override
    public void injectMembers(RecordPreviewFragment instance) {
        // A null target is rejected before anything is assigned; otherwise every call stores a
        // fresh presenter.b() result.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenter.get();
    }
}
