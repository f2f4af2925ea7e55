package cos.mos.youtubeplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.fragments.BaseFragment;
import com.elremex.musicplayer.fragments.HomeFragment;
import com.elremex.musicplayer.fragments.NowPlayingCardFragment;
import com.elremex.musicplayer.fragments.PlayQueueFragment;
import com.elremex.musicplayer.fragments2.QuickControlsFragment;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.util.FragmentNavigator;

/**
 * The Music tab: the library (HomeFragment) under the launcher's toolbar, the now-playing card below
 * it, and over both the now-playing panel and the play queue, which stay hidden until opened.
 * The pages the library opens (FragmentNavigator) go into the library's container, over it. The
 * panel and the queue are handed to MessageDispatcher, which opens and closes them; its handler
 * message 8000 (the library was read again) refreshes the page shown.
 */
public class MusicTabFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {
    static final int MSG_LIBRARY_RELOADED = 8000;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LIBRARY_RELOADED) {
                refreshShownPage();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentNavigator.setContainerId(R.id.music_container);
        FragmentManager fm = getChildFragmentManager();
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(R.id.music_container, new HomeFragment())
                    .add(R.id.nowplaying_card_container, NowPlayingCardFragment.newInstance())
                    .add(R.id.quick_controls_container, QuickControlsFragment.createFragment())
                    .add(R.id.play_queue_container, new PlayQueueFragment())
                    .commitNow();
        }
        MessageDispatcher.setQueueFragment((NowPlayingCardFragment) fm.findFragmentById(R.id.nowplaying_card_container));
        MessageDispatcher.setPlayerFragment((QuickControlsFragment) fm.findFragmentById(R.id.quick_controls_container));
        MessageDispatcher.setDialog((PlayQueueFragment) fm.findFragmentById(R.id.play_queue_container));
        MessageDispatcher.setHandler(handler);
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
        showToolbar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showToolbar();
        }
    }

    /**
     * The pages opened over the library set their own toolbars, and the launcher's toolbar steps
     * aside; back at the library it returns.
     */
    @Override
    public void onBackStackChanged() {
        if (!isHidden()) {
            showToolbar();
        }
    }

    private void showToolbar() {
        Toolbar toolbar = getActivity().findViewById(R.id.top_level_toolbar);
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            toolbar.setVisibility(View.VISIBLE);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            getActivity().invalidateOptionsMenu();
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    public HomeFragment getHomeFragment() {
        return (HomeFragment) getChildFragmentManager().findFragmentById(R.id.music_container);
    }

    private void refreshShownPage() {
        HomeFragment home = getHomeFragment();
        if (home == null || !home.isAdded()) {
            return;
        }
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof BaseFragment && page.getUserVisibleHint()) {
                page.onResume();
            }
        }
    }
}
