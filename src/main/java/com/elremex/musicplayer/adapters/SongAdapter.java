/*
 * Feeds a RecyclerView with a song list mixed with an optional shuffle header and ad rows.
 * setSongs copies the songs into songs, and rebuildItems derives displayItems from it; every
 * count, view type, bind and menu action reads displayItems. Ad rows are Integer entries whose
 * value is an ad slot index, which getItemViewType folds into the view type so buildViewHolder can
 * recover it. Tapping a song plays the song IDs in display order, starting at that song's index
 * among songs only, and each row's popup menu runs playlist, queue, tag, ringtone, share and
 * delete actions on the bound song.
 */
package com.elremex.musicplayer.adapters;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.FavoriteSong;
import com.elremex.musicplayer.dialog.AddToPlaylistDialog;
import com.elremex.musicplayer.dialog.EditTagDialog;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.models.Song;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.EqualizerSettings;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.PopupMenuHelper;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.widgets.MusicVisualizer;
import com.elremex.musicplayer.widgets.SectionProvider;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter implements SectionProvider {
	private AppCompatActivity activity;
	private boolean showShuffle;
	/**
	 * Source rows: the given songs, plus SHUFFLE_TAG at index 0 when setSongs adds it.
	 */
	private List<Object> songs = new ArrayList<>();
	/**
	 * Rows actually shown: a copy of songs with Integer ad slot indices inserted by rebuildItems.
	 */
	private List<Object> displayItems = new ArrayList<>();
	/**
	 * Brand tag passed to Config to pick the accent and text colors.
	 */
	private String themeKey;
	private long playlistId;
	private static final String SHUFFLE_TAG = "shuffle";
	private static final String YOUTUBE_SHORTCUT = "youtube";

	/**
	 * 列表广告：首先在列表中第5个位置插入广告，之后每隔12个位置插入一个广告。
	 * 如果列表项少于5个，就在列表末尾显示一个广告。
	 */
	private static final int ADS_FIRST = 4;
	private static final int ADS_INTER = 12;
	private final MediaLoader queueProvider;
	private int lastPosition;
	private static final int VIEW_TYPE_SHUFFLE = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	private static final int VIEW_TYPE_YOUTUBE = 2;
	/**
	 * Offset added to an ad slot index to form its view type, so ad slot 1 becomes type 2001 and
	 * never matches types 0 to 2.
	 */
	private static final int VIEW_TYPE_ADS = 2000;
	/**
	 * Size of the last list given to setSongs, so it excludes the shuffle header and ads.
	 */
	private int songCount = 0;
	int itemOffset = 0;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
		bindItem((ItemViewHolder) itemHolder, i);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return buildViewHolder(viewGroup, i);
	}

	public SongAdapter(AppCompatActivity activity, List<Song> songs, boolean showShuffle, long playlistId, MediaLoader queueProvider) {
		super();
		this.showShuffle = showShuffle;
		this.activity = activity;
		this.playlistId = playlistId;
		themeKey = ThemeUtils.getBrandTag();
		this.queueProvider = queueProvider;
		setSongs(songs);
	}

	@Override
	public int getItemViewType(int position) {
		// Song rows map to VIEW_TYPE_ITEM and the two string tags to their own types; any other
		// entry is taken to be an Integer ad slot.
		Object o = displayItems.get(position);
		if (o instanceof Song) {
			return VIEW_TYPE_ITEM;
		}

		if (o.equals(SHUFFLE_TAG)) {
			return VIEW_TYPE_SHUFFLE;
		}

		if (o.equals(YOUTUBE_SHORTCUT)) {
			return VIEW_TYPE_YOUTUBE;
		}
		return (int) o + VIEW_TYPE_ADS;
	}

	public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
		ItemViewHolder holder;
		View itemLayout;
		if (viewType == VIEW_TYPE_SHUFFLE) {
			itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_shuffle, parent, false);
			holder = new ShuffleViewHolder(itemLayout);
		} else if (viewType == VIEW_TYPE_YOUTUBE) {
			itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_youtube_shortcut, parent, false);
			holder = new ShortcutViewHolder(itemLayout);
		} else if (viewType == VIEW_TYPE_ITEM) {
			itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_doodle, parent, false);
			holder = new SongViewHolder(itemLayout);
		} else {
			// For ad types, viewType - VIEW_TYPE_ADS gives back the slot index stored in
			// displayItems.
			itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_facebook_list, null);
			holder = new AdViewHolder(activity, itemLayout, viewType - VIEW_TYPE_ADS, queueProvider);
		}
		return holder;
	}

	public void bindItem(ItemViewHolder itemHolder, final int position) {
		itemHolder.bind(position);
	}

	@Override
	public int getItemCount() {
		return (displayItems != null && displayItems.size() > 0 ? displayItems.size() : 0);
	}

	private void bindPopupMenu(final SongViewHolder itemHolder, final int position) {
		itemHolder.menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(activity, v);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();

						if (id == R.id.popup_song_remove_playlist) {
							// position is captured when the row was bound, so every action reads
							// the entry at that index at click time.
							long songId = ((Song) displayItems.get(position)).id;
							// A negative playlistId is handled as the favorites list: the song is
							// removed only if it has a favorite record.
							if (playlistId < 0) {
								if (songId >= 0) {
									FavoriteSong song = DoodleSQliteManager.getInstance().queryFavoriteSong(songId);
									if (song != null) {
										DoodleSQliteManager.getInstance().deleteFavoriteSong(activity,
												AppState.getSong(songId), song);
										removeItem(position);
									}
								}
							} else {
								DeviceUtils.removeFromPlaylist(activity, songId, playlistId);
								removeItem(position);
							}
							notifyDataSetChanged();
						} else if (id == R.id.popup_song_play_next) {
							long[] list = new long[] { ((Song) displayItems.get(position)).id };
							MusicUtils.playNext(activity, list, -1, DeviceUtils.SortType.NA);
							AnalyticsTracker.trackClick("MusicOperation", "PlayNext");
						} else if (id == R.id.popup_song_addto_queue) {
							long[] list = new long[] { ((Song) displayItems.get(position)).id };
							MusicUtils.addToQueue(activity, list, -1, DeviceUtils.SortType.NA);
							AnalyticsTracker.trackClick("MusicOperation", "AddToQueue");
						} else if (id == R.id.popup_song_addto_playlist) {
							AddToPlaylistDialog.newInstance(((Song) displayItems.get(position)))
									.show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
							AnalyticsTracker.trackClick("MusicOperation", "AddToPlaylist");
						} else if (id == R.id.popup_song_tag) {
							final Song target = ((Song) displayItems.get(position));
							// The listener copies edited fields onto the Song object held in the
							// list; a null field keeps its old value.
							EditTagDialog.newInstance(target, new EditTagDialog.OnTagsEditedListener() {
								@Override
								public void onTagsEdited(final String title, final String album, final String artist) {
									// The update runs through AppState.post and refreshes the
									// whole list, so the new tags show in every bound row.
									AppState.post(new Runnable() {
										@Override
										public void run() {
											if (title != null) {
												target.title = title;
											}
											if (album != null) {
												target.album = album;
											}
											if (artist != null) {
												target.artist = artist;
											}
											notifyDataSetChanged();

											// 修改的是当前播放的歌曲时，同步更新播放信息
											if (target.id == MusicUtils.getSongId()) {
												MusicUtils.refreshSong(target.id);
												MessageDispatcher.getHandler()
														.sendEmptyMessage(3);
											}
										}
									});
								}
							}).show(activity.getSupportFragmentManager(), "EDIT_TAG");
							AnalyticsTracker.trackClick("MusicOperation", "TagEditor");
						} else if (id == R.id.popup_song_set_ringtone) {
							DeviceUtils.setAsRingtone(activity, ((Song) displayItems.get(position)).id);
							AnalyticsTracker.trackClick("MusicOperation", "Set_As_Ringtone");
						} else if (id == R.id.popup_song_share) {
							DeviceUtils.shareSong(activity, ((Song) displayItems.get(position)).id);
							AnalyticsTracker.trackClick("MusicOperation", "Share");
						} else if (id == R.id.popup_song_delete) {
							Song song = ((Song) displayItems.get(position));
							long[] list = new long[] { song.id };
							// The callback given to confirmDeleteSongs removes the row and its
							// song.
							DeviceUtils.confirmDeleteSongs(activity, song.title, list, new Runnable() {
								@Override
								public void run() {
									removeItem(position);
									notifyDataSetChanged();
								}
							});
							AnalyticsTracker.trackClick("MusicOperation", "Delete");
						}
						// Returning false does not mark the click as consumed, whatever action
						// ran.
						return false;
					}
				});

				popup.inflate(R.menu.popup_song);
				// The remove option is hidden by default in the menu and shown only when
				// showShuffle is true and playlistId is -4 or at least 0.
				if (showShuffle && (playlistId == -4L || playlistId >= 0)) {
					popup.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(true);
				}
				PopupMenuHelper.createPopupMenu(popup.getMenu(), activity, itemHolder.menuButton);
			}
		});
	}

	/**
	 * Two passes: the first counts Song entries to size the array, the second fills it with their
	 * IDs in display order, skipping the shuffle header and ads.
	 */
	public long[] getSongIds() {
		int count = 0;
		for (int i = 0; i < displayItems.size(); i++) {
			if (displayItems.get(i) instanceof Song) {
				count++;
			}
		}
		long[] mIds = new long[count];
		count = 0;
		for (int i = 0; i < displayItems.size(); i++) {
			Object obj = displayItems.get(i);
			if (obj instanceof Song) {
				mIds[count++] = ((Song) obj).id;
			}
		}
		return mIds;
	}

	@Override
	public String getSectionName(int position) {
		if (displayItems != null && displayItems.size() != 0 && position >= 0) {
			// With showShuffle false, position 0 is the shuffle header whenever the list is not
			// empty, so it gets "S".
			if (showShuffle == false && position == 0) {
				return "S";
			} else {
				Object obj = displayItems.get(position);
				if (obj instanceof Song) {
					Character c = ((Song) obj).title.charAt(0);
					// Titles starting with a digit share the "#" section; other titles use their
					// first character as is.
					if (Character.isDigit(c)) {
						return "#";
					} else {
						return Character.toString(c);
					}
				} else if (obj instanceof Integer) {
					return "Ad";
				} else {
					return "@";
				}
			}
		}
		return "";
	}

	/**
	 * Converts an adapter position into an index into getSongIds by counting Song entries up to
	 * and including it, minus one. For [shuffle, s0, s1, ad, s2], position 4 gives 3 songs, so 2.
	 * position must be below the display size.
	 */
	public int getSongIndex(int position) {
		int count = -1;
		for (int i = 0; i <= position; i++) {
			if (displayItems.get(i) instanceof Song) {
				count++;
			}
		}
		return count;
	}


	public int getSongCount() {
		return songCount;
	}

	/**
	 * songs is rebuilt from scratch, then displayItems is rederived from it with fresh ad
	 * placement.
	 */
	public void setSongs(List<Song> songsList) {
		songCount = songsList.size();

		songs.clear();
		songs.addAll(songsList);
		itemOffset = 0;
		// The shuffle header is added only when showShuffle is false and there is at least one
		// song.
		if (!showShuffle && songsList.size() > 0) {
			songs.add(0, SHUFFLE_TAG);
		}
		rebuildItems();
	}

	public void rebuildItems() {
		displayItems.clear();
		displayItems.addAll(songs);
		// Ads are inserted only when at least one ad is ready, the queue provider reports ads
		// ready, the list is not empty and the settings allow list ads.
		int nAds = queueProvider.countReadyAds();
		if (nAds > 0 && queueProvider.areAdsReady() && displayItems.size() > 0
				&& EqualizerSettings.getInstance().isAdsEnabled()) {
			// With four or fewer entries, a single ad with slot index 0 is appended at the end.
			if (displayItems.size() - 1 < ADS_FIRST) {
				displayItems.add(0);
			} else {
				int i = ADS_FIRST;
				int j = 0;
				// The bound is checked against the growing size, so inserted ads count toward
				// later positions. With 20 entries: an ad goes in at 4 (size 21), another at 16
				// (size 22), then 28 > 22 stops. Slot indices cycle as j % nAds, so with 2 ads
				// they alternate 0, 1, 0.
				while (i <= displayItems.size()) {
					displayItems.add(i, j % nAds);
					i = i + ADS_INTER;
					j++;
				}
			}
		}
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	/**
	 * Removes the shown row and its song; ad positions are not recomputed, and callers must call
	 * a notify method themselves.
	 */
	public void removeItem(int position) {
		songs.remove(displayItems.remove(position));
		songCount--;
	}


	public class SongViewHolder extends ItemViewHolder {
		protected TextView titleView;
		protected TextView artistView;
		protected ImageView menuButton;
		private final ImageView thumbnailView;
		private MusicVisualizer visualizer;
		private int position;

		public SongViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.song_title);
			artistView = (TextView) view.findViewById(R.id.song_artist);
			menuButton = (ImageView) view.findViewById(R.id.popup_menu);
			thumbnailView = (ImageView) view.findViewById(R.id.item_song_thumbnail);
			visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
			view.setOnClickListener(this);
		}

		@Override
		public void bind(int pos) {
			// The position is stored so onClick and the popup menu act on the row this holder was
			// last bound to.
			position = pos;
			Song songs = (Song) displayItems.get(pos);
			// Requests the album-art URI of the song's album into thumbnailView, with options
			// built from a chain that includes a default genre thumbnail sized 24.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(DeviceUtils.getAlbumArtUri(songs.albumId).toString(),
					thumbnailView,
					new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(DeviceUtils.isIceCreamSandwichOrLater()).resetViewBeforeLoading(true)
							.showImageOnLoading(DeviceUtils.getGenreDefaultThumbnail(activity, 24))
							.showImageOnFail(DeviceUtils.getGenreDefaultThumbnail(activity, 24)).build());
			titleView.setText(songs.title);
			artistView.setText(songs.artist);

			// The now-playing song gets fixed highlight colors; the visualizer is shown in the
			// accent color only while playback is running.
			if (MusicUtils.getSongId() == songs.id) {
				int accentColor = Config.c(activity, themeKey);
				int titleColor = android.support.v4.content.ContextCompat.getColor(activity, R.color.nowPlayingTitleColor);
				int artistColor = android.support.v4.content.ContextCompat.getColor(activity, R.color.nowPlayingArtistColor);

				titleView.setTextColor(titleColor);
				artistView.setTextColor(artistColor);
				if (MusicUtils.isPlaying()) {
					visualizer.setColor(accentColor);
					visualizer.setVisibility(View.VISIBLE);
				} else {
					visualizer.setVisibility(View.GONE);
				}
			} else {
				// Other rows get the theme's text colors and no visualizer, which also resets
				// recycled holders that showed the playing song before.
				titleView.setTextColor(Config.d(activity, themeKey));
				artistView.setTextColor(Config.e(activity, themeKey));
				visualizer.setVisibility(View.GONE);
			}
			// The menu listener is set again on every bind so it captures this holder's current
			// position.
			bindPopupMenu(this, pos);
		}

		@Override
		public void onClick(View v) {
			// Playback needs the index among songs, because getSongIds skips the shuffle header
			// and ads.
			int songIndex = getSongIndex(position);
			AnalyticsTracker.trackClick("MusicOperation", "Click");
			MusicUtils.playAll(activity, getSongIds(), songIndex, -1, DeviceUtils.SortType.NA, false);
			notifyItemChanged(position);
		}
	}

	public class ShuffleViewHolder extends ItemViewHolder {
		TextView textView;
		ImageView iconView;

		public ShuffleViewHolder(View convertView) {
			super(convertView);
			iconView = (ImageView) convertView.findViewById(R.id.shuffle_icon);
			textView = (TextView) convertView.findViewById(R.id.shuffle_text);
			textView.setText(activity.getString(R.string.action_shuffle_all));
			convertView.setOnClickListener(this);
		}

		@Override
		public void bind(int postion) {

		}

		@Override
		public void onClick(View v) {
			// The Handler is created on the thread that runs the click, and shuffleAll runs 80 ms
			// later on that thread.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					MusicUtils.shuffleAll(activity);
				}
			}, 80);
		}
	}

	private class ShortcutViewHolder extends ItemViewHolder {
		public ShortcutViewHolder(View convertView) {
			super(convertView);
			convertView.setOnClickListener(this);
		}

		@Override
		public void bind(int postion) {

		}

		@Override
		public void onClick(View v) {
			// The YouTube shortcut row only sends a refresh notice through MessageDispatcher; it
			// binds no data.
			MessageDispatcher.notifyRefresh();
		}
	}


}
