/*
 * Shows the recording playback screen by adding one PlayRecordFragment under a fixed tag, and
 * serves as the injector for its fragments. On recreation it reuses the fragment the manager
 * restored instead of adding a second one.
 */
package cos.mos.youtubeplayer.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.di.PlayRecordComponentImpl;
import cos.mos.youtubeplayer.record.ui.PlayRecordFragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

public class PlayRecordActivity extends AppCompatActivity
        implements HasSupportFragmentInjector {

    public static final String PLAY_RECORD_TAG = "PlayRecord";

    DispatchingAndroidInjector<Fragment> fragmentInjector;

    private Fragment fragment;

    /**
     * Injection runs before super.onCreate, because super.onCreate re-attaches restored fragments,
     * and they may ask for fragmentInjector at that point.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // Inject dependencies
        PlayRecordComponentImpl.create().injectPlayRecordActivity(this);

        super.onCreate(bundle);

        // Set layout
        setContentView(R.layout.activity_play_record);

        // After a configuration change the manager has already restored the fragment under this
        // tag, so a new one is added only on the first creation.
        fragment = getSupportFragmentManager().findFragmentByTag(PLAY_RECORD_TAG);

        if (fragment == null) {
            fragment = new PlayRecordFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_play_record_container, fragment, PLAY_RECORD_TAG)
                    .commit();
        }
    }

    /**
     * Returns null if it is called before injection, so onCreate must have started first.
     */
    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }
}
