/*
 * Narrows the inherited song list to one artist or one folder and titles the screen to match.
 * restoreState must run before any load: it reads the type and the matching Parcelable from the
 * Bundle, and createSongsSingle and getQuery branch on that type.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;
import android.os.Bundle;

import cos.mos.youtubeplayer.record.contract.BrowseContract.BrowsePresenter;
import cos.mos.youtubeplayer.record.contract.BrowseContract.BrowseView;
import cos.mos.youtubeplayer.record.model.Album;
import cos.mos.youtubeplayer.record.model.Artist;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;

import io.reactivex.Single;

import java.util.List;

public class ArtistSongsPresenter extends AllSongsPresenter implements BrowsePresenter {
  private final BrowseView view;
  private final Context context;

  private Artist artist;
  private Album album;
  // 2 = songs of an artist, 1 = songs of a folder
  private int type;

  /**
   * The view is passed up as the player callback, so it also decides the inherited refresh checks
   * and receives the load notification.
   */
  ArtistSongsPresenter(Context context, BrowseView view) {
    super(context, view);
    this.view = view;
    this.context = context;
  }

  @Override
  protected Single<List<Song>> createSongsSingle() {
    if (type == 2) {
      return Song.observeTracksByArtist(artist.artistId, context)
          .map(Song.musicFileFilter);
    } else if (type == 1) {
      return Song.observeTracksByPath(album.folderPath, context)
          .map(Song.musicFileFilter);
    }
    // Reached when restoreState never ran, leaving type at 0, or when it stored a type other than
    // 1 or 2.
    throw new RuntimeException("unexpected type");
  }

  @Override
  public String getQuery() {
    if (type == 2)
      return artist.name;
    else if (type == 1)
      return album.folderName;
    else
      return "";
  }

  @Override
  public void restoreState(Bundle state) {
    type = state.getInt("type");
    switch (type) {
      case 1:
        // A type other than 1 or 2 leaves both album and artist as they were.
        album = state.getParcelable("data");
        break;
      case 2:
        artist = state.getParcelable("data");
        break;
    }

    view.showEmpty();
  }

  @Override
  public void onSingClick(int position) {
    if (type == 2)
      AnalyticsTracker.logGroupItem("KARAOKE_ARTIST", "Sing");
    else if (type == 1)
      AnalyticsTracker.logGroupItem("KARAOKE_FOLDER", "Sing");
    startRecordActivity(position);
  }
}
