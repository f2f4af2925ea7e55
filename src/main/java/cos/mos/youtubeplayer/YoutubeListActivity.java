/*
 * Hosts a YoutubeListFragment that receives this activity's intent extras, and serves as the
 * source of the fragment injector that dagger.android uses for its support fragments.
 */
package cos.mos.youtubeplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import cos.mos.youtubeplayer.di.DaggerYoutubeListComponent;
import cos.mos.youtubeplayer.fragments.YoutubeListFragment;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

public class YoutubeListActivity extends AppCompatActivity implements HasSupportFragmentInjector {
    /**
     * Set by injection in onCreate and returned by supportFragmentInjector.
     */
    DispatchingAndroidInjector<Fragment> fragmentInjector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Injection runs before super.onCreate because fragments restored there may ask this
        // activity for supportFragmentInjector, which must already be set.
        DaggerYoutubeListComponent.builder()
                .activity(this)
                .build().inject(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_list);
        // On recreation the fragment manager restores the existing fragment, so one is added only
        // on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            // the intent carries the list's arguments: "itemList", "title", "viewType"
            YoutubeListFragment fragment = new YoutubeListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_youtube_list_container, fragment).commit();
        }
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        // Returns null if asked before onCreate has run its injection.
        return fragmentInjector;
    }
}
