/*
 * Hosts the preview screen for a finished recording in one RecordPreviewFragment and serves as the
 * injector for its fragments. It injects its own fields before super.onCreate, reuses a restored
 * fragment when one exists, and lets the fragment handle Back first. The public keys name the
 * extras the preview screen works with: the local song, the recorded BGM and vocal paths, and a
 * record item.
 */
package cos.mos.youtubeplayer.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.di.RecordPreviewComponentImpl;
import cos.mos.youtubeplayer.record.ui.RecordPreviewFragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

public class RecordPreviewActivity extends AppCompatActivity
        implements HasSupportFragmentInjector {

    DispatchingAndroidInjector<Fragment> fragmentInjector;

    private static final String FRAGMENT_KEY = "RPF";

    /**
     * Public so that other screens can use the same names for these extras.
     */
    public static final String LOCAL_SONG_KEY = "LocalSong";
    public static final String RECORDED_BGM_PATH_KEY = "BGMPath";
    public static final String RECORDED_VOCAL_PATH_KEY = "VocalPath";
    public static final String RECORD_ITEM_KEY = "RecordItem";

    RecordPreviewFragment fragment;

    @Override
    protected void onCreate(Bundle bundle) {
        // Runs before super.onCreate so fragmentInjector is already set when restored fragments
        // are re-attached.
        injectDependencies();

        super.onCreate(bundle);

        setContentView(R.layout.activity_record_preview);

        // Reuses the fragment the manager restored under FRAGMENT_KEY, so recreation does not add
        // a second preview fragment.
        fragment = (RecordPreviewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY);
        if (fragment == null) {
            fragment = new RecordPreviewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_record_preview_container, fragment, FRAGMENT_KEY).commit();
        }
    }

    private void injectDependencies() {
        RecordPreviewComponentImpl.create().injectRecordPreviewActivity(this);
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return this.fragmentInjector;
    }

    /**
     * The fragment gets Back first; the activity's default handling runs only when the fragment's
     * onBackPressed returns false.
     */
    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
