package cos.mos.youtubeplayer.record;

import android.os.Bundle;
import android.support.v4.app.g;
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

    DispatchingAndroidInjector<g> fragmentInjector;

    private g fragment;

    @Override
    protected void onCreate(Bundle bundle) {
        // Inject dependencies
        PlayRecordComponentImpl.create().injectPlayRecordActivity(this);

        super.onCreate(bundle);

        // Set layout
        setContentView(R.layout.activity_play_record);

        fragment = f().a(PLAY_RECORD_TAG);

        if (fragment == null) {
            fragment = new PlayRecordFragment();
            f().a()
                    .a(R.id.activity_play_record_container, fragment, PLAY_RECORD_TAG)
                    .c();
        }
    }

    @Override
    public AndroidInjector<g> supportFragmentInjector() {
        return fragmentInjector;
    }
}
