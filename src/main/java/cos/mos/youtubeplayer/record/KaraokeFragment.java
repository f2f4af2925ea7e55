/*
 * Hosts the four karaoke tabs (recordings, all songs, artists, folders) in a ViewPager with a
 * TabLayout and starts on the all-songs tab. It injects its child fragment injector when attached
 * and requires its host to handle search. Child fragments are reused after recreation by looking
 * them up under the tags the pager adapter gives them. Visibility changes are passed on to any
 * child that implements LifecycleListener.
 */
package cos.mos.youtubeplayer.record;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.di.DaggerAppComponent;
import cos.mos.youtubeplayer.record.ui.AllSongsFragment;
import cos.mos.youtubeplayer.record.ui.ArtistsFragment;
import cos.mos.youtubeplayer.record.ui.FoldersFragment;
import cos.mos.youtubeplayer.record.ui.RecordListFragment;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.LifecycleListener;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import java.util.List;

import javax.inject.Inject;

/**
 * 녹음메인의 전체음악, 아티스트, 폴더 뷰페이저와 탭을 관리 한다.
 */

public class KaraokeFragment extends Fragment implements HasSupportFragmentInjector {
    /**
     * Set in bindViews, so they are null until onViewCreated has run.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Filled either by restoreChildFragments after recreation or by the adapter's getItem when a
     * page is first created.
     */
    private RecordListFragment listRecordFragment;
    private AllSongsFragment allSongsFragment;
    private ArtistsFragment artistFragment;
    private FoldersFragment folderFragment;

    @Inject
    DispatchingAndroidInjector<Fragment> childInjector;

    // Search is handled by the host activity
    private SearchFragmentInvoker searchInvoker;


    /**
     * These positions must match the order used in getItem, getPageTitle and
     * restoreChildFragments; TOTAL_FRAGMENTS is the page count the adapter reports.
     */
    private static final int LIST_RECORD_POSITION = 0;
    private static final int ALL_SONG_POSITION = 1;
    private static final int ARTIST_POSITION = 2;
    private static final int FOLDER_POSITION = 3;
    private static final int TOTAL_FRAGMENTS = 4;

    /**
     * Injection runs before super.onAttach so childInjector is set before any child fragment can
     * ask this fragment for it.
     */
    @Override
    public void onAttach(Context context) {
        injectDependencies();

        super.onAttach(context);
        // Throws at attach time when the host does not implement SearchFragmentInvoker, so
        // searchInvoker is never null once attached.
        if (context instanceof KaraokeFragment.SearchFragmentInvoker) {
            searchInvoker = (KaraokeFragment.SearchFragmentInvoker) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SearchFragmentInvoker");
        }
    }

    public interface SearchFragmentInvoker {

        void openSearch();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_only_menu, menu);
    }

    /**
     * Only the search item is handled here; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            searchInvoker.openSearch();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize fragment
        setHasOptionsMenu(true);

        // Restore child fragments
        restoreChildFragments();
    }

    private void injectDependencies() {
        DaggerAppComponent.create().inject(this);
    }

    /**
     * After recreation the child fragment manager restores the pager's pages, and getItem is not
     * called for them, so without this lookup the four fields would stay null. For position 2 the
     * tag is "android:switcher:" followed by the pager's view id, a colon and 2; a page that was
     * never created has no tag and its field stays null.
     */
    private void restoreChildFragments() {
        for (int i = 0; i < TOTAL_FRAGMENTS; ++i) {
            // Tag under which the pager adapter stores its child fragments
            String tag = "android:switcher:" + R.id.fragment_karaoke_view_pager + ":" + i;
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                switch (i) {
                    case LIST_RECORD_POSITION:
                        listRecordFragment = (RecordListFragment) fragment;
                        break;
                    case ALL_SONG_POSITION:
                        allSongsFragment = ((AllSongsFragment) fragment);
                        break;
                    case ARTIST_POSITION:
                        artistFragment = ((ArtistsFragment) fragment);
                        break;
                    case FOLDER_POSITION:
                        folderFragment = ((FoldersFragment) fragment);
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_karaoke, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupViewPager();
    }

    private void bindViews() {
        ViewGroup fragmentView = (ViewGroup) getView();
        viewPager = (ViewPager) fragmentView.findViewById(R.id.fragment_karaoke_view_pager);
        tabLayout = (TabLayout) fragmentView.findViewById(R.id.fragment_karaoke_tab_layout);
    }

    /**
     * Needs bindViews to have run first, since it uses both viewPager and tabLayout.
     */
    void setupViewPager() {

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            // The adapter calls this only when no fragment with the page's tag exists yet, so each
            // call makes a new fragment and overwrites the matching field.
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case LIST_RECORD_POSITION:
                        fragment = listRecordFragment = new RecordListFragment();
                        break;
                    case ALL_SONG_POSITION:
                        fragment = allSongsFragment = new AllSongsFragment();
                        break;
                    case ARTIST_POSITION:
                        fragment = artistFragment = new ArtistsFragment();
                        break;
                    case FOLDER_POSITION:
                        fragment = folderFragment = new FoldersFragment();
                        break;
                    default:
                        throw new RuntimeException("unexpected position " + position);
                }
                return fragment;
            }

            // Passes straight through to FragmentPagerAdapter, which finds or creates the page's
            // fragment under its tag.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }

            // Positions outside 0 to 3 throw, which matches getCount returning TOTAL_FRAGMENTS.
            @Override
            public CharSequence getPageTitle(int position) {
                CharSequence pageTitle;

                switch (position) {
                    case LIST_RECORD_POSITION:
                        pageTitle = KaraokeFragment.this.getString(R.string.karaoke_list_record_title);
                        break;
                    case ALL_SONG_POSITION:
                        pageTitle = KaraokeFragment.this.getString(R.string.karaoke_all_songs_title);
                        break;
                    case ARTIST_POSITION:
                        pageTitle = KaraokeFragment.this.getString(R.string.karaoke_artists_title);
                        break;
                    case FOLDER_POSITION:
                        pageTitle = KaraokeFragment.this.getString(R.string.karaoke_folder_title);
                        break;
                    default:
                        throw new RuntimeException("unexpected position " + position);
                }

                return pageTitle;
            }

            @Override
            public int getCount() {
                return TOTAL_FRAGMENTS;
            }
        });
        // The tabs take their labels from getPageTitle, so the adapter must be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(ALL_SONG_POSITION);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Logs analytics only when the artist or folder tab is selected; the other two tabs
            // are not logged.
            @Override
            public void onPageSelected(int position) {
                if (position == ARTIST_POSITION) {
                    AnalyticsTracker.logGroupItem("KARAOKE_ARTIST", "Clicked");
                }
                if (position == FOLDER_POSITION) {
                    AnalyticsTracker.logGroupItem("KARAOKE_FOLDER", "Clicked");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns early when not attached to an activity, because the child fragment manager cannot be
     * used then; the flag is inverted, so a child gets onToggled(true) when this fragment becomes
     * hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() == null) {
            return;
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof LifecycleListener) {
                ((LifecycleListener) fragment).onToggled(!isVisibleToUser);
            }
        }
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return childInjector;
    }

    /**
     * viewPager is null before onViewCreated, so this must be called only after the view exists.
     */
    public void selectListRecordTab() {
        viewPager.setCurrentItem(LIST_RECORD_POSITION);
    }
}
