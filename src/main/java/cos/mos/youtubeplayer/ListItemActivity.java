/*
 * Adds a list screen on top of PlayVideoActivity's binding to the playback service. It sets up a
 * toolbar with a tinted back arrow and a translucent status bar, then recovers or creates an
 * ItemListFragment. That fragment goes into the Dagger component that injects this activity, and
 * it is added without a container view under the tag "ListFragment", on first start only.
 */
package cos.mos.youtubeplayer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import cos.mos.youtubeplayer.fragments.ItemListFragment;
import cos.mos.youtubeplayer.presenter.ListItemPresenterImpl;
import cos.mos.youtubeplayer.presenter.ListItemPresenterModule;
import cos.mos.youtubeplayer.utils.ListActivityModule;

public class ListItemActivity extends PlayVideoActivity {
  public static final String LIST_INFO_KEY = "listInfo";
  ListItemPresenterImpl presenter;
  Toolbar toolbar;
  private ItemListFragment listFragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_item);
    findViews();
    setSupportActionBar(toolbar);
    setupActionBar(getSupportActionBar());
    // A blank title keeps the toolbar from showing the activity label.
    getSupportActionBar().setTitle(" ");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // After recreation the fragment is recovered by tag, so the same instance reaches injection
    // instead of a fresh one.
    listFragment = (ItemListFragment) getSupportFragmentManager().findFragmentByTag("ListFragment");
    if (listFragment == null) { //new activity
      listFragment = new ItemListFragment();
    }

    // Must follow the fragment lookup, because ListItemPresenterModule is built from listFragment.
    injectDependencies();
    // The manager is asked again instead of reusing the earlier result, so a recovered fragment is
    // never added twice.
    if (getSupportFragmentManager().findFragmentByTag("ListFragment") == null) { // first time started
      getSupportFragmentManager().beginTransaction().add(listFragment, "ListFragment").commit();
    }
  }

  void injectDependencies() {
    DaggerListItemActivityComponent.builder()
        .setDataModule(new ListItemPresenterModule(listFragment))
        .setUtilModule(new ListActivityModule(this))
        .build()
        .inject(this);
  }

  void findViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
  }

  private void setupActionBar(ActionBar actionBar) {
    actionBar.setDisplayHomeAsUpEnabled(true);

    Drawable back =
        ContextCompat.getDrawable(this, R.drawable.ic_search_arrow_back);

    // mutate gives this drawable its own state, so the colour filter does not tint other users of
    // the same resource.
    back.mutate();
    // MULTIPLY scales each pixel of the icon by toolbarIconColor, recolouring the arrow while
    // keeping its alpha.
    back.setColorFilter(
        ContextCompat.getColor(this, R.color.toolbarIconColor),
        PorterDuff.Mode.MULTIPLY);
    actionBar.setHomeAsUpIndicator(back);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onRestart() {
    super.onRestart();
  }
}
