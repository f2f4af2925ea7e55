/*
 * Shows one playlist's details: a collapsing header with title, thumbnail, song count and action
 * buttons sits above a scrolling list of songs. The injected presenter holds the state. onCreate
 * passes it the parcelable info from the arguments, every view is filled by reading from it, and
 * button clicks are forwarded back to it. The update methods implement the listener interface, and
 * most of them return early when their views are not bound yet. Views are looked up once the
 * activity exists, and the pending thumbnail request is cancelled when the view is torn down.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.contract.PlaylistContract;
import cos.mos.youtubeplayer.utils.ItemListAdapter;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment containing all the UI elements for detailed information about a particular playlist.
 */
public class NewPlaylistItemFragment extends dagger.android.support.DaggerFragment implements PlaylistContract.PlaylistListener {

  /**
   * Filled by the members injector, which DaggerFragment triggers when the fragment attaches, so
   * it is set before onCreate and onCreateView read it.
   */
  PlaylistContract.PlaylistView presenter;

  private View retryButton;
  private View failedIndicator;
  private View loadingIndicator;
  private View noSongsIndicator;
  private View shuffleButton;
  private View saveButton;
  private View shareButton;
  private View youtubeButton;
  private RecyclerView recyclerView;
  private AppBarLayout appBar;
  private CollapsingToolbarLayout collapsingToolbar;
  private View playlistInfo;
  private Toolbar toolbar;
  private View toolbarBackground;
  private ImageView thumbnailBackground;
  private ImageView thumbnail;
  private TextView titleText;
  private TextView songsText;
  private ImageView shuffleIcon;
  private TextView shuffleText;
  private ImageView saveIcon;
  private TextView saveText;
  private ImageView shareIcon;
  private TextView shareText;
  private TextView updatedAtText;
  /**
   * Kept in a field so the Picasso target stays strongly reachable while its request runs.
   * updateHeader creates it lazily and reuses it, and onDestroyView cancels and drops it.
   */
  private Target thumbnailTarget = null;

  /**
   * How close the last visible position may get to the item count before more is requested. With 1
   * and 20 items, the check passes once position 19 is visible, since 20 <= 19 + 1, but not at
   * position 18.
   */
  private static final int LOADMORE_VISIBLE_THRESHOLD = 1;

  private static final String ARG_INFO = "info";

  /**
   * Shared by all instances and formats as abbreviated month plus four-digit year in US English.
   * SimpleDateFormat keeps mutable state, so this instance is used only from updateHeader.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy", Locale.US);

  /**
   * The framework needs a public no-argument constructor to recreate the fragment, so data travels
   * through the arguments bundle set by newInstance instead.
   */
  public NewPlaylistItemFragment() {
  }

  /**
   * Stores the info under ARG_INFO in the argument bundle, which survives recreation and is read
   * back in onCreate.
   */
  public static NewPlaylistItemFragment newInstance(NewPlaylistItemActivity.PlaylistItemInfo info) {
    NewPlaylistItemFragment fragment = new NewPlaylistItemFragment();

    Bundle arguments = new Bundle();
    arguments.putParcelable(ARG_INFO, info);
    fragment.setArguments(arguments);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // Arguments are absent when the constructor is used without newInstance, and in that case the
    // presenter is never bound to any info.
    if (getArguments() != null) {
      NewPlaylistItemActivity.PlaylistItemInfo info = getArguments().getParcelable(ARG_INFO);
      presenter.bindArguments(info);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases the presenter's pending work; by the time this runs, onDestroyView has already torn
    // down the views.
    presenter.disposeAll();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Public playlists inflate a separate layout. The header code tolerates a missing thumbnail,
    // song count or updated-at view.
    if (presenter.isPublic()) {
      return inflater.inflate(R.layout.fragment_new_playlist_item_special, container, false);
    }
    return inflater.inflate(R.layout.fragment_new_playlist_item, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The order matters. Views must be bound before any listener or update touches them. The
    // RecyclerView also needs its adapter before updateViews reaches updateSongs, which notifies
    // that adapter.
    bindViews();
    setupAppBarListener();
    setupRecyclerView();
    setupClickListeners();
    updateViews();
    applyThumbnailScaleType();
  }

  private void applyThumbnailScaleType() {
    // A nonzero sort type switches the thumbnail to FIT_CENTER, while zero keeps the scale type
    // from the layout.
    if (presenter.getSortType() != 0 && thumbnail != null) {
      thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Clearing thumbnail makes a late onBitmapLoaded do nothing. Cancelling the request releases
    // the target, and updateHeader builds a new one for the next view.
    thumbnail = null;
    if (thumbnailTarget != null) Picasso.with(getContext()).cancelRequest(thumbnailTarget);
    thumbnailTarget = null;
  }

  /**
   * Refreshes all the UI views.
   */
  private void updateViews() {
    // Brings the freshly bound views in line with whatever state the presenter already holds.
    updateLoadingIndicator();
    updateSaveButton();
    updateSaveState();
    updateShareState();
    updateFailedIndicator();
    updateHeader();
    updateSongs();
  }

  /**
   * Hooks up the button click listeners.
   */
  private void setupClickListeners() {
    // One listener serves all five buttons and tells them apart by reference, so each view
    // triggers exactly one presenter action.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (v == retryButton) {
          presenter.togglePlaylistAction();
        }
        if (v == shuffleButton) {
          presenter.shuffleAll();
        }
        if (v == saveButton) {
          presenter.savePlaylist();
        }
        if (v == shareButton) {
          presenter.sharePlaylist();
        }
        if (v == youtubeButton) {
          openYoutube();
        }
      }
    };

    retryButton.setOnClickListener(onClickListener);
    shuffleButton.setOnClickListener(onClickListener);
    saveButton.setOnClickListener(onClickListener);
    shareButton.setOnClickListener(onClickListener);
    youtubeButton.setOnClickListener(onClickListener);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Goes to the parent activity declared for this activity rather than simply finishing the
        // current one.
        NavUtils.navigateUpFromSameTask(getActivity());
      }
    });
  }

  private void openYoutube() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/"));
    // Without an app that can view the URL, startActivity throws, and the click then does nothing.
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ignored) {
    }
  }

  /**
   * Sets up the RecyclerView for playlist songs.
   */
  private void setupRecyclerView() {
    // The adapter reads its items from the presenter itself, so updateSongs only has to notify it.
    recyclerView.setAdapter(new ItemListAdapter(presenter));

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Requests the next page once the last item is close to being visible.
        if (NewPlaylistItemFragment.this.recyclerView.getLayoutManager().getItemCount() <= ((LinearLayoutManager) NewPlaylistItemFragment.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition() + LOADMORE_VISIBLE_THRESHOLD) {
          if (presenter.isLoading()) {
            presenter.loadMore();
          }
        }
      }
    });


    // The scroll listener casts this manager to LinearLayoutManager, so it must stay that type.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // Converts 86 dp to pixels for the screen density, for example 86 px at 1x and 258 px at 3x.
    int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, getResources().getDisplayMetrics());
    recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), spacing, 0));
  }

  /**
   * Sets a listener that handles animations on AppBarLayout scroll.
   */
  private void setupAppBarListener() {
    appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // progress runs from 0 when fully expanded to 1 when fully collapsed, because
        // verticalOffset goes from 0 down to minus the total scroll range. For example, an offset
        // of -150 with a range of 300 gives 0.5: the info and blurred background become half
        // transparent, and the title alpha is (int) 127.5 = 127.
        float progress = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
        playlistInfo.setAlpha(1 - progress);
        toolbar.setTitleTextColor(Color.argb((int) (255 * progress), 255, 255, 255));
        thumbnailBackground.setAlpha(1 - progress);
        toolbarBackground.setAlpha(progress);
      }
    });
  }

  /**
   * Finds views by id and assigns them to the member field variables.
   */
  private void bindViews() {
    // getView() is non-null here only because onActivityCreated runs after onCreateView has
    // returned the inflated layout.
    appBar = (AppBarLayout) getView().findViewById(R.id.fragment_new_playlist_item_appbar);
    collapsingToolbar = (CollapsingToolbarLayout) getView().findViewById(R.id.fragment_new_playlist_item_collapsing_toolbar);
    playlistInfo = getView().findViewById(R.id.fragment_new_playlist_item_playlist_info);
    toolbar = (Toolbar) getView().findViewById(R.id.fragment_new_playlist_item_toolbar);
    toolbarBackground = getView().findViewById(R.id.fragment_new_playlist_item_toolbar_background);
    thumbnailBackground = (ImageView) getView().findViewById(R.id.fragment_new_playlist_item_thumbnail_background);
    recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_new_playlist_item_recycler_view);
    noSongsIndicator = getView().findViewById(R.id.fragment_new_playlist_item_no_songs_indicator);
    failedIndicator = getView().findViewById(R.id.fragment_new_playlist_item_failed);
    loadingIndicator = getView().findViewById(R.id.fragment_new_playlist_item_loading_indicator);
    retryButton = getView().findViewById(R.id.fragment_new_playlist_item_retry);
    thumbnail = (ImageView) getView().findViewById(R.id.fragment_new_playlist_item_thumbnail);
    titleText = (TextView) getView().findViewById(R.id.fragment_new_playlist_item_title);
    songsText = (TextView) getView().findViewById(R.id.fragment_new_playlist_item_songs);
    shuffleIcon = (ImageView) getView().findViewById(R.id.fragment_new_playlist_item_shuffle_icon);
    shuffleText = (TextView) getView().findViewById(R.id.fragment_new_playlist_item_shuffle_text);
    saveIcon = (ImageView) getView().findViewById(R.id.fragment_new_playlist_item_save_icon);
    saveText = (TextView) getView().findViewById(R.id.fragment_new_playlist_item_save_text);
    shareIcon = (ImageView) getView().findViewById(R.id.fragment_new_playlist_item_share_icon);
    shareText = (TextView) getView().findViewById(R.id.fragment_new_playlist_item_share_text);
    shuffleButton = getView().findViewById(R.id.fragment_new_playlist_item_shuffle);
    saveButton = getView().findViewById(R.id.fragment_new_playlist_item_save);
    shareButton = getView().findViewById(R.id.fragment_new_playlist_item_share);
    updatedAtText = (TextView) getView().findViewById(R.id.fragment_new_playlist_item_updated_at);
    youtubeButton = getView().findViewById(R.id.fragment_new_playlist_item_youtube);
  }

  /**
   * Refreshes the list of songs and the shuffle button state.
   */
  @Override public void updateSongs() {
    // Skips the update when views have not been bound yet.
    if (recyclerView == null) return;

    recyclerView.getAdapter().notifyDataSetChanged();
    // The shuffle icon, label and button are enabled together, and only while the presenter has
    // videos.
    shuffleIcon.setEnabled(presenter.hasVideos());
    shuffleText.setEnabled(presenter.hasVideos());
    shuffleButton.setEnabled(presenter.hasVideos());
  }

  /**
   * Updates the fail/retry view.
   */
  @Override public void updateFailedIndicator() {
    if (failedIndicator == null) return;

    // The fail view, which holds the retry button, is shown only while the presenter reports an
    // error.
    failedIndicator.setVisibility(presenter.isError() ? View.VISIBLE : View.GONE);
  }

  /**
   * Updates the loading indicator.
   */
  @Override public void updateLoadingIndicator() {
    if (loadingIndicator == null) return;

    loadingIndicator.setVisibility(presenter.isInitialLoading() ? View.VISIBLE : View.GONE);
  }

  /**
   * Updates the header, specifically the Toolbar and playlist metadata.
   * Picasso only keeps a weak reference to its Target, so the Target is kept in a member field
   * until the request has been completed.
   */
  @Override public void updateHeader() {
    // titleText serves as the marker that views are bound. The same name also goes into the
    // toolbar title, whose alpha follows the collapse progress.
    if (titleText == null) return;

    titleText.setText(presenter.getPlaylistName());
    toolbar.setTitle(presenter.getPlaylistName());

    if (thumbnail != null) {
      // The target is created once per view lifetime, so repeated header updates share one
      // strongly held target.
      if (thumbnailTarget == null) {
        thumbnailTarget = new Target() {
          @Override
          public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Guards against the callback arriving after onDestroyView has cleared the thumbnail.
            if (thumbnail != null) {
              thumbnail.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.new_playlist_item_thumbnail_background_whenloaded));
              thumbnail.setImageBitmap(bitmap);
            }
          }

          @Override
          public void onBitmapFailed(Drawable errorDrawable) {
          }

          @Override
          public void onPrepareLoad(Drawable placeHolderDrawable) {
          }
        };
      }
      // Picasso drops an earlier request aimed at the same target, so repeated header updates do
      // not stack loads.
      Picasso.with(getContext()).load(presenter.getPlaylistTitle()).into(thumbnailTarget);
    }

    // A nonzero sort type is used directly as a drawable resource for the background. Zero loads
    // the image blurred with radius 70 and sampling 2, showing the placeholder until it arrives.
    if (presenter.getSortType() != 0) {
      thumbnailBackground.setImageResource(presenter.getSortType());
    } else {
      Picasso.with(getContext()).load(presenter.getPlaylistTitle()).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 70, 2)).placeholder(R.drawable.new_playlist_item_thumbnail_background_loading_placeholder).into(thumbnailBackground);
    }

    if (songsText != null) {
      long songCount = presenter.getTotalCount();
      // The count picks the plural form and also fills the format argument. For example, 1 selects
      // the singular string, and values beyond int range are narrowed by the cast.
      int pluralsResourceId = (int) songCount;
      String songsString = getResources().getQuantityString(R.plurals.playlist_list_item_songs_count, pluralsResourceId, songCount);
      songsText.setText(songsString);
    }

    if (updatedAtText != null) {
      String updated = dateFormat.format(new Date());
      updatedAtText.setText(getString(R.string.fragment_new_playlist_item_updated_at, updated));
    }

    if (presenter.isPublic()) {
      // In the public layout, the title and updated-at text are aligned left when shuffle is
      // enabled and centered otherwise.
      titleText.setGravity(presenter.isShuffleEnabled() ? Gravity.LEFT : Gravity.CENTER);
      updatedAtText.setGravity(presenter.isShuffleEnabled() ? Gravity.LEFT : Gravity.CENTER);
    }
  }

  /**
   * Updates the save button.
   */
  @Override public void updateSaveButton() {
    if (saveIcon == null) return;

    if (presenter.isAllVideosSaved()) {
      saveIcon.setImageResource(R.drawable.ic_youtube_save);
      saveText.setText(R.string.fragment_new_playlist_item_save);
    } else {
      saveIcon.setImageResource(R.drawable.ic_youtube_saved);
      saveText.setText(R.string.fragment_new_playlist_item_saved);
    }
  }

  /**
   * Updates the save button state.
   */
  @Override public void updateSaveState() {
    if (shareIcon == null) return;

    saveIcon.setEnabled(presenter.isShuffleAvailable());
    saveText.setEnabled(presenter.isShuffleAvailable());
    saveButton.setEnabled(presenter.isShuffleAvailable());
  }

  /**
   * Updates the share button state.
   */
  @Override public void updateShareState() {
    if (shareIcon == null) return;

    // The share icon, label and button are enabled together, and only when the presenter reports
    // the playlist as remote.
    shareIcon.setEnabled(presenter.isRemote());
    shareText.setEnabled(presenter.isRemote());
    shareButton.setEnabled(presenter.isRemote());
  }

  /**
   * Launches the share Intent for the given shareUrl.
   *
   * @param shareUrl URL to be shared.
   */
  @Override public void share(String shareUrl) {
    Intent share = new Intent();
    share.setAction(Intent.ACTION_SEND);
    // share_text is formatted with the shared URL as the first argument and this app's package
    // name as the second.
    share.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_text), shareUrl, getContext().getPackageName()));
    share.setType("text/plain");
    // Wrapping the intent in a chooser makes the user pick the receiving app every time.
    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_with)));
  }

  @Override public void updateNoSongsIndicator() {
    // Unlike the other updates, this one has no null check, so it must only be called after
    // bindViews.
    noSongsIndicator.setVisibility(presenter.isEmptyShown() ? View.VISIBLE : View.GONE);
  }
}
