/*
 * Builds a home screen from a tab strip over a five-page pager and adds a search menu item. The
 * pages come from the nested adapter. In onCreate(Bundle) it binds to the music service, with this class
 * as the ServiceConnection, and registers with MessageDispatcher; onDestroy() undoes both. When the pager
 * reports a selected page, the fragment logs an analytics click and calls onResume() on that page
 * if its fragment is still cached. The static isVisible flag is shared across the process and is
 * rewritten both by view creation and by onHiddenChanged(boolean).
 */
package com.elremex.musicplayer.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.EqualizerSettings;
import com.elremex.musicplayer.util.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements ServiceConnection {
    private static final String TAG = "j";
    /**
     * Static, so it holds one value for the whole process. It is reset to true each time the view
     * is built and set to the inverse of the argument in onHiddenChanged(boolean).
     */
    public static boolean isVisible = true;
    private MusicUtils.ServiceToken serviceHelper;
    private HomePagerAdapter pagerAdapter;

    ViewPager viewPager;

    /**
     * Singleton from EqualizerSettings. onPause() asks it whether the current pager index should be
     * saved and then stores that index.
     */
    EqualizerSettings playbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playbackManager = EqualizerSettings.getInstance();

        // Without storage permission the method stops here. No service binding or receiver
        // registration happens, and serviceHelper stays null.
        if (!DeviceUtils.hasStoragePermission()) {
            Toast.makeText(getContext(), "Permission revoked, please restart the application.", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        // onDestroy() passes this token back to unbindFromService. Connection events arrive in
        // onServiceConnected and onServiceDisconnected below.
        serviceHelper = MusicUtils.bindToService(getContext(), this);

        MessageDispatcher.scheduleUpdates();
        MessageDispatcher.registerReceiver(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicUtils.unbindFromService(serviceHelper);
        MessageDispatcher.unregisterReceiver(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        isVisible = true;

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            // With five pages, a limit of 5 keeps every other page alive beside the current one,
            // so switching tabs does not destroy and rebuild them.
            viewPager.setOffscreenPageLimit(5);
        }

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_only_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the search click, calls FragmentNavigator.showHomeFragment and consumes the item.
        // Any other item falls through to the superclass.
        if (item.getItemId() == R.id.action_search) {
            AnalyticsTracker.trackClick("Header_Navigation", "Search");
            FragmentNavigator.showHomeFragment(getActivity());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires that the view was already built and viewPager found, because the listener is
        // attached to it directly.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The analytics label is chosen by position alone. A position with no case logs
                // nothing but still reaches the cache lookup below.
                switch (pos) {
                    case 0:
                        AnalyticsTracker.trackClick("HomePage_FirstLevel", "All_Songs");
                        break;
                    case 1:
                        AnalyticsTracker.trackClick("HomePage_FirstLevel", "Playlists");
                        break;
                    case 2:
                        AnalyticsTracker.trackClick("HomePage_FirstLevel", "Albums");
                        break;
                    case 3:
                        AnalyticsTracker.trackClick("HomePage_FirstLevel", "Artists");
                        break;
                    case 4:
                        AnalyticsTracker.trackClick("HomePage_FirstLevel", "Folders");
                        break;
                    case 5:
                        AnalyticsTracker.trackClick("HomePage_FirstLevel", "Folders");
                        break;
                }

                // The cache holds weak references, so the lookup returns null when the page has
                // not been instantiated yet or its fragment was collected. Only a live page gets
                // onResume() called here.
                BaseFragment fragment = pagerAdapter.getCachedFragment(pos);
                if (fragment != null) {
                    fragment.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        // Titles must be added in the same order as the cases of HomePagerAdapter.getItem(int) (0 songs,
        // 1 playlists, 2 albums, 3 artists, 4 folders) so each label matches the page built for
        // it.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), viewPager);
        pagerAdapter.addTitle(getString(R.string.songs));
        pagerAdapter.addTitle(getString(R.string.playlists));
        pagerAdapter.addTitle(getString(R.string.albums));
        pagerAdapter.addTitle(getString(R.string.artists));
        pagerAdapter.addTitle(getString(R.string.folders));

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the index only when EqualizerSettings allows it. For example, leaving while the
        // albums page is current stores 2.
        if (playbackManager.shouldSaveLastPage()) {
            playbackManager.saveLastPage(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        // Stores the inverse of the argument: onHiddenChanged(true) makes isVisible false.
        isVisible = !visible;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Handles changes in the music player service
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // MusicUtils records the connection first, and only then does MessageDispatcher send a
        // meta-change notice.
        MusicUtils.handleServiceConnected();
        MessageDispatcher.notifyMetaChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        MusicUtils.handleServiceDisconnected();
    }

    /**
     * Supplies the five pages and their titles. It also keeps a position-keyed weak cache of the
     * fragments it hands out, so the outer fragment can reach a page when it is selected.
     */
    static class HomePagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        /**
         * Weak references let a page fragment be collected without the map keeping it alive. An
         * entry is overwritten each time instantiateItem(ViewGroup, int) returns a fragment for the same
         * position.
         */
        private final Map<Integer, WeakReference<BaseFragment>> cachedPages = new HashMap<>(5);
        private final ViewPager viewPager;

        public HomePagerAdapter(FragmentManager fm, ViewPager viewPager) {
            super(fm);
            this.viewPager = viewPager;
        }

        public void addTitle(String title) {
            titles.add(title);
        }

        @Override
        public Fragment getItem(int i) {
            // Creates a new fragment for each index from 0 to 4. Any other index returns null.
            switch (i) {
                case 0:
                    return new SongsFragment();
                case 1:
                    return new PlaylistDoodleFragment();
                case 2:
                    return new AlbumsFragment();
                case 3:
                    return new ArtistsFragment();
                case 4:
                    return new FoldersFragment();
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page produced by getItem(int) to extend BaseFragment; otherwise it
            // throws ClassCastException.
            final BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            cachedPages.put(position, new WeakReference<>(fragment));

            // Only the page at the pager's current index is resumed here. The other pages are
            // resumed by the selection listener when they are chosen.
            if (viewPager.getCurrentItem() == position) {
                fragment.onResume();
            }
            return fragment;
        }

        BaseFragment getCachedFragment(int pos) {
            WeakReference<BaseFragment> ref = cachedPages.get(pos);
            if (ref == null)
                return null;

            return ref.get();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws IndexOutOfBoundsException for a position at or beyond the number of addTitle
            // calls.
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // Fixed count that must equal both the titles added in setupViewPager and the cases in
            // getItem(int).
            return 5;
        }
    }
}
