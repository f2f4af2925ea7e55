package cos.mos.youtubeplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import cos.mos.youtubeplayer.di.DaggerYoutubeListComponent;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

public class YoutubeListActivity extends AppCompatActivity implements HasSupportFragmentInjector {
    DispatchingAndroidInjector<Fragment> fragmentInjector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        DaggerYoutubeListComponent.builder()
                .activity(this)
                .build();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_list);
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }
}
