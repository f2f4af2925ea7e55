/*
 * Member injection for RecordPresenter: a null instance throws NullPointerException, otherwise
 * attachView hands the presenter to its view; create returns a new injector each call.
 */
package cos.mos.youtubeplayer.record.presenter;

import dagger.MembersInjector;

public final class RecordPresenterMembersInjector implements MembersInjector<RecordPresenter> {
    @Override
    public void injectMembers(RecordPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.attachView();
    }

    public static MembersInjector<RecordPresenter> create() {
        return new RecordPresenterMembersInjector();
    }
}
