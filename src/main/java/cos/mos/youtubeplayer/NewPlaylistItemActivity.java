/*
 * Shows the screen for a new playlist item. A Dagger component built with this activity injects
 * the fragment injector, and on API 21+ the content is drawn behind a transparent status bar. A
 * NewPlaylistItemFragment is built from the PlaylistItemInfo passed as the "info" extra.
 * PlaylistItemInfo is the Parcelable carrier for that extra: title, artist, either a video id or a
 * timestamp, plus position, shuffle, selected and note.
 */
package cos.mos.youtubeplayer;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;

import javax.inject.Inject;

import cos.mos.youtubeplayer.di.DaggerPlaylistComponent;
import cos.mos.youtubeplayer.fragments.NewPlaylistItemFragment;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

public class NewPlaylistItemActivity extends PlayVideoActivity
    implements HasSupportFragmentInjector {
  public static final String INFO_KEY = "info";
  private static final String FRAGMENT_TAG = "NewPlaylistItemFragmentTag";
  @Inject DispatchingAndroidInjector<Fragment> fragmentInjector;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Injected before super.onCreate, so fragmentInjector is ready for fragments restored during
    // it.
    DaggerPlaylistComponent.builder().playVideoActivity(this).build().inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_playlist_item);

    // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content extend under the status bar, which is then
    // made transparent; setStatusBarColor needs API 21.
    if (Build.VERSION.SDK_INT >= 21) {
      int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

      View decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(uiOptions);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    NewPlaylistItemFragment fragment =
        (NewPlaylistItemFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    // The info extra is read only when no fragment exists yet; a recreated activity keeps its
    // restored fragment and arguments.
    if (fragment == null) {
      fragment = NewPlaylistItemFragment.newInstance(
          (PlaylistItemInfo) getIntent().getExtras().getParcelable(INFO_KEY));
      getSupportFragmentManager().beginTransaction()
          .add(R.id.activity_new_playlist_item_container,
              fragment,
              FRAGMENT_TAG)
          .commit();
    }
  }

  @Override public AndroidInjector<Fragment> supportFragmentInjector() {
    return fragmentInjector;
  }

  /**
   * Parcelable item description. One constructor identifies the item by timestamp with a null
   * videoId, the other by videoId with timestamp -1.
   */
  public static class PlaylistItemInfo implements Parcelable {
    public static final Creator<PlaylistItemInfo> CREATOR =
        new Creator<PlaylistItemInfo>() {
          @Override public PlaylistItemInfo createFromParcel(Parcel in) {
            return new PlaylistItemInfo(in);
          }

          @Override public PlaylistItemInfo[] newArray(int size) {
            return new PlaylistItemInfo[size];
          }
        };

    public String title;
    public String artist;
    public String videoId;
    public long timestamp;
    public int position = 0;
    public boolean shuffle = false;
    public boolean selected = false;
    public String note = null;

    /**
     * Item identified by its timestamp; videoId stays null.
     */
    public PlaylistItemInfo(long timestamp, String artist, String title) {
      this.timestamp = timestamp;
      this.artist = artist;
      this.title = title;
      this.videoId = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone would
     * shift every later field.
     */
    protected PlaylistItemInfo(Parcel in) {
      title = in.readString();
      artist = in.readString();
      videoId = in.readString();
      timestamp = in.readLong();
      position = in.readInt();
      // Booleans travel as ints: 1 for true, 0 for false.
      shuffle = in.readInt() != 0;
      selected = in.readInt() != 0;
      note = in.readString();
    }

    /**
     * Item identified by video id; a timestamp of -1 marks that no timestamp applies.
     */
    public PlaylistItemInfo(String videoId, String artist, String title) {
      this.videoId = videoId;
      this.artist = artist;
      this.title = title;
      this.timestamp = -1L;
    }

    public void setPosition(int position) {
      this.position = position;
    }

    public void setShuffle(boolean shuffle) {
      this.shuffle = shuffle;
    }

    public void setSelected(boolean selected) {
      this.selected = selected;
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override public int describeContents() {
      return 0;
    }

    /**
     * Field order here must match the Parcel constructor above.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(title);
      dest.writeString(artist);
      dest.writeString(videoId);
      dest.writeLong(timestamp);
      dest.writeInt(position);
      dest.writeInt(shuffle ? 1 : 0);
      dest.writeInt(selected ? 1 : 0);
      dest.writeString(note);
    }
  }
}
