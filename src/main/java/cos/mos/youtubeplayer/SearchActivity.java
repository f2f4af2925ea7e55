package cos.mos.youtubeplayer;

import android.os.Bundle;

import javax.inject.Inject;

import cos.mos.youtubeplayer.fragments.SearchFragment;
import cos.mos.youtubeplayer.presenter.SearchModule;
import cos.mos.youtubeplayer.presenter.SearchPresenter;
import cos.mos.youtubeplayer.utils.ListActivityModule;

/**
 * Searches videos through the Data API. The headless {@link SearchFragment} binds this screen's
 * views; its bottom navigation finishes the screen with a result code for the caller's tab.
 */
public class SearchActivity extends PlayVideoActivity {
    public static final String BOTTOM_NAV_KEY = "bottomNav";
    private static final String FRAGMENT_TAG = "SearchFragment";

    @Inject
    SearchPresenter presenter;

    private SearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        }

        DaggerSearchActivityComponent.builder()
                .setDataModule(new SearchModule(fragment))
                .setUtilModule(new ListActivityModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void onBackPressed() {
        if (!fragment.resetToHistory()) {
            super.onBackPressed();
        }
    }
}
