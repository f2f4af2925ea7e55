/*
 * Hosts one music list fragment built from the "name" and "title" intent extras, after Dagger
 * injection fills the fragment injector that supportFragmentInjector hands to this activity's
 * fragments. Both extras are required: a missing one throws before any layout is set. On
 * recreation the fragment found under the CC0 tag is reused rather than added again.
 */
package cos.mos.youtubeplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import javax.inject.Inject;

import cos.mos.youtubeplayer.di.DaggerActivityComponent;
import cos.mos.youtubeplayer.fragments.MusicListFragment;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

public class CC0MusicListActivity extends AppCompatActivity implements HasSupportFragmentInjector {
  private static final String CC0_FRAGMENT_TAG = "CC0";

  public static final String CC0_NAME_KEY = "name";
  public static final String CC0_TITLE_KEY = "title";

  @Inject DispatchingAndroidInjector<Fragment> fragmentInjector;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Injection runs before super.onCreate, so fragmentInjector is already set if a fragment
    // restored during super.onCreate asks for it.
    DaggerActivityComponent.builder().activity(this).build().inject(this);
    super.onCreate(savedInstanceState);

    // The intent must carry extras; with none, bundle is null and reading from it throws.
    Bundle bundle = getIntent().getExtras();
    String name = bundle.getString(CC0_NAME_KEY);
    String title = bundle.getString(CC0_TITLE_KEY);

    if (name == null) {
      throw new RuntimeException("intent's CC0_NAME_KEY is not set.");
    }

    if (title == null) {
      throw new RuntimeException("intent's CC0_TITLE_KEY is not set.");
    }

    setContentView(R.layout.activity_cc0_music_list);

    // After a configuration change the fragment manager restores the fragment tagged CC0, so this
    // lookup finds it and no second copy is added.
    MusicListFragment musicListFragment =
        (MusicListFragment) getSupportFragmentManager().findFragmentByTag(CC0_FRAGMENT_TAG);
    if (musicListFragment == null) {
      musicListFragment = MusicListFragment.newInstance(name, title);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.activity_cc0_music_list_container, musicListFragment, CC0_FRAGMENT_TAG)
          .commit();
    }
  }

  @Override public AndroidInjector<Fragment> supportFragmentInjector() {
    return fragmentInjector;
  }
}
