package cos.mos.youtubeplayer.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment told when it becomes shown or hidden to the user: as a tab shown/hidden by its
 * activity, as a page of a pager (user visible hint), or by a parent forwarding its own
 * visibility. Work that needs the view waits in {@link #runWhenReady} until the view exists.
 */
public abstract class BaseFragment extends Fragment implements LifecycleListener {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean userVisible = true;

    /** Called whenever the fragment may have become shown or hidden. */
    protected void onVisibilityChanged() {
    }

    /** Runs r now if the view exists, else once it is created. */
    protected void runWhenReady(Runnable r) {
        if (getView() != null) {
            r.run();
        } else {
            pending.add(r);
        }
    }

    /** The view exists and the user sees the fragment. */
    protected boolean isFragmentReady() {
        return getView() != null && isAdded() && !isHidden() && getUserVisibleHint() && userVisible;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pending.isEmpty()) {
            if (isFragmentReady()) {
                onVisibilityChanged();
            }
            return;
        }
        List<Runnable> toRun = new ArrayList<>(pending);
        pending.clear();
        for (Runnable r : toRun) {
            r.run();
        }
    }

    @Override
    public void onDestroyView() {
        pending.clear();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChanged();
    }

    @Override
    public void setUserVisible(boolean visible) {
        userVisible = visible;
        onVisibilityChanged();
    }

    @Override
    public void onToggled(boolean nowInBackground) {
        setUserVisible(!nowInBackground);
    }
}
