/*
 * Shows the recording screen and builds the component that injects its presenter. The fragment is
 * found or created first, because the component needs it: ModuleHolder takes the fragment and
 * ContextHolder takes this activity.
 */
package cos.mos.youtubeplayer.record;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.di.ContextHolder;
import cos.mos.youtubeplayer.record.di.ModuleHolder;
import cos.mos.youtubeplayer.record.di.RecordComponentImpl;
import cos.mos.youtubeplayer.record.presenter.RecordPresenter;
import cos.mos.youtubeplayer.record.ui.RecordFragment;

public class RecordActivity extends AppCompatActivity {

    public static final String RECORD_FRAGMENT_TAG = "record";
    public static final String MUSIC_KEY = "music";

    RecordPresenter presenter;
    RecordFragment fragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Set layout
        setContentView(R.layout.activity_record);

        // Fragment setup
        fragment = (RecordFragment) getSupportFragmentManager().findFragmentByTag(RECORD_FRAGMENT_TAG);

        if (fragment == null) {
            fragment = new RecordFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_record_root, fragment, RECORD_FRAGMENT_TAG).commit();
        }

        // Inject dependencies
        injectDependencies();
    }

    /**
     * Must run after the fragment field is set, because ModuleHolder is built from it, so
     * injection here comes after super.onCreate, unlike the other record activities.
     */
    private void injectDependencies() {
        RecordComponentImpl.builder()
                .contextModule(new ContextHolder(this))
                .moduleHolder(new ModuleHolder(fragment))
                .build()
                .injectRecordActivity(this);
    }
}
