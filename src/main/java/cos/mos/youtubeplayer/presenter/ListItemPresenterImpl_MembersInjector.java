/*
 * Members injector for ListItemPresenterImpl whose only work is calling the @Inject method attach,
 * which hands the presenter to its view. A null instance throws NullPointerException.
 */
package cos.mos.youtubeplayer.presenter;

import dagger.MembersInjector;

public final class ListItemPresenterImpl_MembersInjector
        implements MembersInjector<ListItemPresenterImpl> {

    public ListItemPresenterImpl_MembersInjector() {
    }

    public static MembersInjector<ListItemPresenterImpl> create() {
        return new ListItemPresenterImpl_MembersInjector();
    }

    @Override
    public void injectMembers(ListItemPresenterImpl instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.attach();
    }
}
