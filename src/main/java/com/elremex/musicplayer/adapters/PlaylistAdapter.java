/*
 * Backs the playlist screen's RecyclerView with four built-in playlist rows, a "new playlist"
 * divider, optional ad rows and user playlist rows. A single `playlists` list holds everything
 * except the divider. `toPlaylistIndex` maps each adapter position to a list index, skipping the
 * divider at position 4, and `getItemViewType` chooses a holder from that index. Holders read song
 * counts and first-song ids through shared loaders; the album holder passes them through the
 * `songCount` and `firstSongId` fields that `getFirstSongSubtitle` overwrites on every bind. A
 * shared popup menu drives play, queue, rename, delete and clear actions, and `setPlaylists`
 * reloads the rows.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dataloaders.AllSongsLoader;
import com.elremex.musicplayer.dataloaders.FavoritesLoader;
import com.elremex.musicplayer.dataloaders.PlaylistDao;
import com.elremex.musicplayer.dataloaders.PlaylistLoader;
import com.elremex.musicplayer.dataloaders.PlaylistSources;
import com.elremex.musicplayer.dataloaders.TagEditor;
import com.elremex.musicplayer.dialog.AddToPlaylistDialog;
import com.elremex.musicplayer.dialog.CreatePlaylistDialog;
import com.elremex.musicplayer.dialog.RenamePlaylistDialog;
import com.elremex.musicplayer.fragments.PlaylistDoodleFragment;
import com.elremex.musicplayer.models.Playlist;
import com.elremex.musicplayer.models.Song;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.EqualizerSettings;
import com.elremex.musicplayer.util.FragmentNavigator;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.PopupMenuHelper;
import com.elremex.musicplayer.widgets.SectionProvider;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<ItemViewHolder> implements SectionProvider {
    /**
     * View type for the divider row holding the "new playlist" button, despite the name;
     * `onCreateViewHolder` builds a `NewPlaylistViewHolder` for it.
     */
    private static final int VIEW_TYPE_SHUFFLE = 0;
    private static final int VIEW_TYPE_ITEM = 6;
    private static final int VIEW_TYPE_PREDEFINE1 = 1;
    private static final int VIEW_TYPE_PREDEFINE2 = 2;
    private static final int VIEW_TYPE_PREDEFINE3 = 3;
    private static final int VIEW_TYPE_PREDEFINE4 = 4;
    private static final int VIEW_TYPE_ADS = 5;
    /**
     * Adapter position of the divider row. Positions 0 to 3 map straight onto the built-in
     * playlists, and every later position is shifted down by `OFFSET`.
     */
    private static final int ADD_PLAYLIST_POSITION = 4;
    private static final int OFFSET = 1;
    /**
     * View type for the first four list entries (`DEFAULT_PLAYLISTS_COUNT`). It sits outside the 0
     * to 6 range used by the other constants.
     */
    private static final int SPECIAL_PLAYLIST = 10;
    private static final int DEFAULT_PLAYLISTS_COUNT = 4;
    /**
     * Holds the built-in playlists first, then the user playlists. It can also hold one ad
     * placeholder at index 4; the divider row is never stored here.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private PlaylistDoodleFragment fragment;
    private Activity activity;
    /**
     * Overwritten by `getFirstSongSubtitle` on every album bind: the first song's id, or -1 when
     * the playlist is empty. It is read immediately afterwards as the art view's tag.
     */
    private long firstSongId = -1;
    /**
     * Song count of the playlist most recently resolved by `getFirstSongSubtitle`.
     * `AlbumViewHolder.bind` reads it right after the call, so the two must stay in that order.
     */
    private int songCount;
    /**
     * Size of the list passed to `setPlaylists`, counted before any ad is inserted, so the ad
     * never inflates the divider's count.
     */
    private int playlistCount;
    private final MediaLoader adsManager;
    /**
     * Guards `addAdsItem` so that only one ad placeholder is inserted per `setPlaylists` call.
     */
    boolean adsAdded = false;

    /**
     * Divider row: shows how many user playlists exist, and its add button opens the
     * create-playlist dialog.
     */
    public class NewPlaylistViewHolder extends ItemViewHolder {
        TextView labelView;
        ImageView addButton;

        public NewPlaylistViewHolder(View view) {
            super(view);
            addButton = (ImageView) view.findViewById(R.id.fragment_playlist_split_line_add_new_playlist);
            labelView = (TextView) view.findViewById(R.id.playlist_split_line_label);
            addButton.setOnClickListener(this);

        }

        @Override
        public void bind(int position) {
            // `playlistCount` minus the four built-ins gives the number of user playlists; for
            // example, a list of 7 entries shows 3.
            labelView.setText(labelView.getContext().getString(R.string.playlist_split_line_text, playlistCount - DEFAULT_PLAYLISTS_COUNT));
        }

        @Override
        public void onClick(View v) {
            // The dialog is shown through whatever `fragment.getChildFragmentManager()` returns, tagged
            // "CREATE_PLAYLIST".
            CreatePlaylistDialog.newInstance().show(fragment.getChildFragmentManager(), "CREATE_PLAYLIST");
        }
    }

    /**
     * Row for the four built-in playlists: it shows an icon, a title and a live song count, and
     * opens the playlist on click.
     */
    public class PredefinedViewHolder extends ItemViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView countView;
        private final View popupView;

        public PredefinedViewHolder(View view) {
            super(view);

            iconView = (ImageView) view.findViewById(R.id.item_playlist_predefine_icon);
            titleView = (TextView) view.findViewById(R.id.item_playlist_predefine_title);
            countView = (TextView) view.findViewById(R.id.item_playlist_predefine_count);
            popupView = view.findViewById(R.id.item_playlist_predefine_popup);

            // Every click on the popup view opens the shared playlist menu, which resolves its
            // playlist from this holder's current adapter position.
            setupPopupMenu(popupView, this);

            view.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // Positions 0 to 3 map to the same list indices, so this holder only ever reads the
            // built-in entries.
            int playlistPosition = toPlaylistIndex(position);

            Playlist playlist = playlists.get(playlistPosition);

            final int iconRes;
            // Only ids -1 to -4 are accepted here; any other id in the first four entries throws
            // when the row binds.
            switch ((int) playlist.id) {
                case -1:
                    iconRes = R.drawable.ic_playlist_recently_added;
                    break;
                case -2:
                    iconRes = R.drawable.ic_playlist_recently_played;
                    break;
                case -3:
                    iconRes = R.drawable.ic_playlist_most_played;
                    break;
                case -4:
                    iconRes = R.drawable.ic_playlist_favorite_lp;
                    break;
                default:
                    throw new RuntimeException("unhandled special playlist");
            }

            iconView.setImageResource(iconRes);

            titleView.setText(playlist.name);

            final int songCount;

            // The count is queried again from its source on every bind: all songs for -1, the
            // recent and top-track playlist sources for -2 and -3, and favorites for -4.
            switch ((int) playlist.id) {
                case -1: {
                    final List<Song> songs = AllSongsLoader.getSongs(activity);
                    songCount = songs.size();
                    break;
                }
                case -2: {
                    final PlaylistSources.PlaylistSource source = PlaylistSources.PlaylistSource.RecentSongs;
                    final List<Song> songs = TagEditor.getSongs(PlaylistSources.of(activity, source));
                    songCount = songs.size();
                    break;
                }
                case -3: {
                    final PlaylistSources.PlaylistSource source = PlaylistSources.PlaylistSource.TopTracks;
                    final List<Song> songs = TagEditor.getSongs(PlaylistSources.of(activity, source));
                    songCount = songs.size();
                    break;
                }
                case -4:
                    final List<Song> songs = FavoritesLoader.getSongs();
                    songCount = songs.size();
                    break;
                default:
                    throw new RuntimeException("unhandled playlist id");
            }

            // Writes the fresh count back into the shared `Playlist` object, so other readers of
            // the same instance see it.
            playlist.songCount = songCount;

            countView.setText(countView.getContext().getString(R.string.short_songs_count, songCount));

        }

        @Override
        public void onClick(View v) {
            // The adapter position is used directly as the list index. Because built-in rows sit
            // at positions 0 to 3, this matches `toPlaylistIndex` for them.
            final int position = getAdapterPosition();

            if (position < 0 || position >= playlists.size()) return;

            Playlist playlist = playlists.get(position);
            // Opens the playlist screen with the id and the title as currently displayed, then
            // logs a named analytics click for each of the four built-in ids.
            FragmentNavigator.showPlaylistFragment(activity, playlist.id, String.valueOf(titleView.getText()));
            if (playlist.id == -1) {
                AnalyticsTracker.trackClick("Playlist", "Recently_Added");
            } else if (playlist.id == -2) {
                AnalyticsTracker.trackClick("Playlist", "Recently_Played");
            } else if (playlist.id == -3) {
                AnalyticsTracker.trackClick("Playlist", "Most_Played");
            } else if (playlist.id == -4) {
                AnalyticsTracker.trackClick("Playlist", "My_Favorite");
            }
        }
    }

    /**
     * Row for entries after the divider. It shows the playlist name, artwork and a song count,
     * with a popup menu for playlist actions.
     */
    public class AlbumViewHolder extends ItemViewHolder {

        protected TextView titleView, artistView;
        protected ImageView artView;
        protected View footerView;
        protected ImageView popupButton;
        /**
         * List index recorded at bind time and reused by `onClick`; for example, adapter position
         * 6 stores index 5.
         */
        protected int adapterPosition;

        public AlbumViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.album_title);
            artistView = (TextView) view.findViewById(R.id.album_artist);
            artView = (ImageView) view.findViewById(R.id.album_art);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the artwork is clipped to the view's outline.
                artView.setClipToOutline(true);
            }
            footerView = view.findViewById(R.id.footer);
            popupButton = (ImageView) view.findViewById(R.id.popup_menu);
            view.setOnClickListener(this);
            setupPopupMenu(popupButton, this);
        }

        @Override
        public void bind(int position) {
            Playlist playlist = playlists.get(toPlaylistIndex(position));
            // Stored before `getFirstSongSubtitle` runs, which resolves songs by this index for 0
            // to 3 and by playlist id for every other index.
            adapterPosition = toPlaylistIndex(position);
            titleView.setText(playlist.name);

            String artUri = getFirstSongSubtitle(adapterPosition, playlist.id);
            // The tag is taken from `firstSongId` as just refreshed by `getFirstSongSubtitle`, or
            // -1 for an empty playlist.
            artView.setTag(firstSongId);
            // Negative ids receive a tinted background and a fixed icon. Any negative id other
            // than -1 to -4 falls back to a white tint with the recently-added icon.
            if (playlist.id < 0) {
                int color;
                int drawableRes = R.drawable.ic_playlist_recently_added;
                //recent playlists have different color and image representation
                switch ((int) playlist.id) {
                    case -4:
                        color = ContextCompat.getColor(activity, R.color.favoritePlaylistBackgroundColor);
                        drawableRes = R.drawable.ic_playlist_favorite_lp;
                        break;
                    case -3:
                        color = ContextCompat.getColor(activity, R.color.recentlyMostPlayedPlaylistBackgroundColor);
                        drawableRes = R.drawable.ic_playlist_most_played;
                        break;
                    case -2:
                        color = ContextCompat.getColor(activity, R.color.recentlyPlayedPlaylistBackgroundColor);
                        drawableRes = R.drawable.ic_playlist_recently_played;
                        break;
                    case -1:
                        color = ContextCompat.getColor(activity, R.color.recentlyAddedPlaylistBackgroundColor);
                        drawableRes = R.drawable.ic_playlist_recently_added;
                        break;
                    default:
                        color = Color.WHITE;
                        break;
                }

                ViewCompat.setBackgroundTintList(artView, ColorStateList.valueOf(color));
                artView.setImageResource(drawableRes);
                //for all user created playlists
            } else if (DeviceUtils.hasIceCreamSandwichApi())
                ImageLoader.getInstance().displayImage(
                        artUri,
                        artView,
                        new DisplayImageOptions.Builder().cacheInMemory(DeviceUtils.isIceCreamSandwichOrLater()).
                                showImageOnFail(DeviceUtils.getGenreDefaultThumbnail(activity, 24)).resetViewBeforeLoading(true).build());
            else
                artView.setImageDrawable(DeviceUtils.getGenreDefaultThumbnail(activity, 24));

            // Uses the `songCount` field set by the `getFirstSongSubtitle` call above, not the
            // playlist's own count field.
            artistView.setText(activity.getResources().getQuantityString(R.plurals.Nsongs, songCount, songCount));

            if (DeviceUtils.isLollipopOrLater())
                artView.setTransitionName("transition_album_art" + position);

        }

        @Override
        public void onClick(View v) {
            // Bounds-checks the index recorded at bind time before reading the list.
            if (adapterPosition >= 0 && adapterPosition < playlists.size()) {
                Playlist playlist = playlists.get(adapterPosition);
                FragmentNavigator.showPlaylistFragment(activity, playlist.id, String.valueOf(titleView.getText()));
                if (playlist.id == -1) {
                    AnalyticsTracker.trackClick("Playlist", "Recently_Added");
                } else if (playlist.id == -2) {
                    AnalyticsTracker.trackClick("Playlist", "Recently_Played");
                } else if (playlist.id == -3) {
                    AnalyticsTracker.trackClick("Playlist", "Most_Played");
                } else if (playlist.id == -4) {
                    AnalyticsTracker.trackClick("Playlist", "My_Favorite");
                }
            }

        }
    }

    /**
     * `setPlaylists` runs last because `addAdsItem` needs `adsManager` to be assigned already.
     */
    public PlaylistAdapter(Activity activity, PlaylistDoodleFragment fragment, List<Playlist> list, MediaLoader adsManager) {
        this.activity = activity;
        this.fragment = fragment;
        this.adsManager = adsManager;
        setPlaylists(list);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        ItemViewHolder holder;
        if (viewType == VIEW_TYPE_SHUFFLE) {
            // The divider row inflates against its parent without attaching to it.
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.fragment_playlist_new_playlist, group, false);
            holder = new NewPlaylistViewHolder(view);
        } else if (viewType == VIEW_TYPE_ADS) {
            // The ad row is inflated with no parent; the `AdViewHolder` receives the activity, the
            // view, a 0 and the ads manager.
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_ads_facebook_list, null);
            holder = new AdViewHolder(activity, view, 0, adsManager);
        } else if (viewType == SPECIAL_PLAYLIST) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_playlist_predefine, group, false);
            holder = new PredefinedViewHolder(view);
        } else {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_album_list, group, false);
            holder = new AlbumViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder genreViewHolder, final int i) {
        bindHolder(genreViewHolder, i);
    }

    /**
     * Position 4 is always the divider. Otherwise the list index decides: 0 to 3 are built-in
     * rows, and later entries with negative ids (such as the ad placeholder) are ad rows. For
     * example, with an ad inserted, position 5 maps to index 4, which holds the id -1 placeholder,
     * so it is shown as an ad row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == ADD_PLAYLIST_POSITION) {
            return VIEW_TYPE_SHUFFLE;
        }
        if (toPlaylistIndex(position) < DEFAULT_PLAYLISTS_COUNT) {
            return SPECIAL_PLAYLIST;
        }
        if (playlists.get(toPlaylistIndex(position)).id < 0) {
            return VIEW_TYPE_ADS;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Every holder type binds itself from the raw adapter position and converts it with
     * `toPlaylistIndex` as needed.
     */
    public void bindHolder(ItemViewHolder genreViewHolder, final int i) {
        genreViewHolder.bind(i);
    }

    private int toPlaylistIndex(int position) {
        // Maps an adapter position to a `playlists` index: 0 to 3 stay the same, 4 is the divider
        // (mapping to 3 if called), and 5 and above subtract 1.
        return position < ADD_PLAYLIST_POSITION ? position : position - OFFSET;
    }

    /**
     * Loads the songs for one entry, records `songCount` and `firstSongId`, and returns the first
     * song's album-art URI string. It returns "nosongs" for an empty playlist and null when
     * `activity` is null, in which case both fields keep their previous values.
     */
    private String getFirstSongSubtitle(int position, long id) {
        String artUri = null;
        if (activity != null) {
            List<Song> songList;
            firstSongId = -1;

            // Switches on the list index, not the id: indices 0 to 3 read the built-in sources in
            // a fixed order, and every other index loads its songs by playlist id.
            switch (position) {
                case 0:
                    songList = AllSongsLoader.getSongs(activity);
                    songCount = songList.size();
                    if (songCount != 0) {
                        firstSongId = songList.get(0).id;
                        artUri = DeviceUtils.getAlbumArtUri(songList.get(0).albumId).toString();
                    } else
                        artUri = "nosongs";

                    break;
                case 1:
                    songList = TagEditor.getSongs(PlaylistSources.of(activity, PlaylistSources.PlaylistSource.RecentSongs));
                    songCount = songList.size();
                    if (songCount != 0) {
                        firstSongId = songList.get(0).id;
                        artUri = DeviceUtils.getAlbumArtUri(songList.get(0).albumId).toString();
                    } else
                        artUri = "nosongs";
                    break;
                case 2:
                    songList = TagEditor.getSongs(PlaylistSources.of(activity, PlaylistSources.PlaylistSource.TopTracks));
                    songCount = songList.size();
                    if (songCount != 0) {
                        firstSongId = songList.get(0).id;
                        artUri = DeviceUtils.getAlbumArtUri(songList.get(0).albumId).toString();
                    } else
                        artUri = "nosongs";
                    break;
                case 3: {
                    final List<Song> songs = FavoritesLoader.getSongs();
                    songCount = songs.size();
                    if (songCount != 0) {
                        firstSongId = songs.get(0).id;
                        artUri = DeviceUtils.getAlbumArtUri(songs.get(0).albumId).toString();
                    } else
                        artUri = "nosongs";
                    break;
                }
                default:
                    songList = PlaylistLoader.getSongs(activity, id);
                    songCount = songList.size();
                    if (songCount != 0) {
                        firstSongId = songList.get(0).id;
                        artUri = DeviceUtils.getAlbumArtUri(songList.get(0).albumId).toString();
                    } else
                        artUri = "nosongs";
            }
        }
        return artUri;
    }

    @Override
    public int getItemCount() {
        // One extra row for the divider; for example, eight stored entries give nine rows.
        return playlists != null ? playlists.size() + OFFSET : 0;
    }

    /**
     * Replaces the contents with a copy of `list`, resets the ad guard so a fresh ad can be
     * inserted, and redraws every row.
     */
    public void setPlaylists(List<Playlist> list) {
        playlists.clear();
        playlists.addAll(list);

        playlistCount = list.size();

        adsAdded = false;
        addAdsItem();
        notifyDataSetChanged();
    }

    /**
     * Inserts an ad placeholder (id -1, named "Ads") only when no ad has been added yet, at least
     * one ad is ready, the ads manager reports ready and ads are enabled in `EqualizerSettings`.
     */
    public void addAdsItem() {
        if (!adsAdded) {
            if (adsManager.countReadyAds() > 0 && adsManager.areAdsReady()) {
                if (EqualizerSettings.getInstance().isAdsEnabled()) {
                    Playlist fbAd = new Playlist(-1, "Ads", -1);
                    // `List.add` at index 4 requires at least four existing entries. It places the
                    // ad after the built-ins, so the ad appears at adapter position 5, just below
                    // the divider.
                    playlists.add(4, fbAd); //always at index 4
                    adsAdded = true;
                }
            }
        }
    }

    @Override
    public String getSectionName(int position) {
        if (playlists == null || playlists.size() == 0 || position < 0) return "";
        if (position == ADD_PLAYLIST_POSITION) {
            return "A";
        }

        Character character;
        String name = playlists.get(toPlaylistIndex(position)).name;
        if (name.isEmpty()) return "";

        character = name.charAt(0);
        return Character.isDigit(character) ? "#" : Character.toString(character);
    }

    int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Attaches the shared action menu to a row's button. The playlist is resolved when the button
     * is clicked, from the holder's current adapter position, so it matches the row as currently
     * laid out.
     */
    private void setupPopupMenu(final View button, final RecyclerView.ViewHolder holder) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                final Playlist playlist = playlists.get(toPlaylistIndex(position));
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final int id = item.getItemId();
                        // Play ignores a null song list and shows a toast when the playlist has no
                        // song ids; the other play and queue actions skip the empty check.
                        if (id == R.id.popup_list_play) {
                            List<Song> songs = DeviceUtils.getSongsForPlaylistId(activity, playlist.id);
                            if (songs != null) {
                                AnalyticsTracker.trackClick("Playlist", "Play");
                                long[] list = DeviceUtils.getSongIds(songs);
                                if (list.length > 0)
                                    MusicUtils.playAll(activity, list, -1, -1, DeviceUtils.SortType.NA, false);
                                else
                                    Toast.makeText(activity, R.string.no_songs_playlist, Toast.LENGTH_SHORT).show();
                            }
                        } else if (id == R.id.popup_list_play_next) {
                            AnalyticsTracker.trackClick("Playlist", "PlayNext");
                            List<Song> songs = DeviceUtils.getSongsForPlaylistId(activity, playlist.id);
                            if (songs != null) {
                                long[] list = DeviceUtils.getSongIds(songs);
                                MusicUtils.playNext(activity, list, -1, DeviceUtils.SortType.NA);
                            }
                        } else if (id == R.id.popup_list_shuffle_all) {
                            AnalyticsTracker.trackClick("Playlist", "Shuffle_All");
                            List<Song> songs = DeviceUtils.getSongsForPlaylistId(activity, playlist.id);
                            if (songs != null) {
                                long[] list = DeviceUtils.getSongIds(songs);
                                // Same call as Play, except that the last argument is true.
                                MusicUtils.playAll(activity, list, -1, -1, DeviceUtils.SortType.NA, true);
                            }
                        } else if (id == R.id.popup_list_addto_queue) {
                            AnalyticsTracker.trackClick("Playlist", "AddToQueue");
                            List<Song> songs = DeviceUtils.getSongsForPlaylistId(activity, playlist.id);
                            if (songs != null) {
                                long[] list = DeviceUtils.getSongIds(songs);
                                MusicUtils.addToQueue(activity, list, -1, DeviceUtils.SortType.NA);
                            }
                        } else if (id == R.id.popup_list_addto_playlist) {
                            AnalyticsTracker.trackClick("Playlist", "AddToPlaylist");
                            List<Song> songs = DeviceUtils.getSongsForPlaylistId(activity, playlist.id);
                            if (songs != null) {
                                AddToPlaylistDialog addDialog = AddToPlaylistDialog.newInstance(DeviceUtils.getSongIds(songs));
                                // Refreshes the rows once songs have been added, so displayed
                                // counts can change.
                                addDialog.setListener(new AddToPlaylistDialog.OnPlaylistAddedListener() {
                                    @Override
                                    public void onPlaylistAdded() {
                                        notifyDataSetChanged();
                                    }
                                });
                                addDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                            }
                        } else if (id == R.id.popup_list_rename) {
                            AnalyticsTracker.trackClick("Playlist", "Rename");
                            // The rename dialog receives the current list, including any ad
                            // placeholder.
                            RenamePlaylistDialog renameFragment = RenamePlaylistDialog.newInstance(playlist.id, playlist.name, playlists);
                            renameFragment.show(fragment.getChildFragmentManager(), "RENAME_PLAYLIST");
                        } else if (id == R.id.popup_list_share) {
                            AnalyticsTracker.trackClick("Playlist", "Share");
                            // Share passes only the activity and no playlist data to
                            // `DeviceUtils.shareApp`.
                            DeviceUtils.shareApp(activity);
                        } else if (id == R.id.popup_list_delete) {
                            AnalyticsTracker.trackClick("Playlist", "Delete");

                            // Deletion happens only after confirmation. The playlist is removed
                            // through `PlaylistDao`, then the fragment reloads, rather than this
                            // adapter editing its list.
                            new MaterialDialog.Builder(activity)
                                    .title("Delete playlist?")
                                    .content("Are you sure you want to delete playlist " + playlist.name + " ?")
                                    .positiveText("Delete")
                                    .negativeText("Cancel")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            PlaylistDao.deletePlaylist(activity, playlist.id);
                                            fragment.reloadSongs();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (id == R.id.popup_list_clear) {
                            // Clear is shown only for negative ids; it passes the id as an int to
                            // `DeviceUtils` and then redraws the rows.
                            DeviceUtils.performSpecialPlaylistAction(activity, (int) playlist.id);
                            notifyDataSetChanged();
                        }
                        // Returning false reports that the click was not consumed.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_list);

                // Negative ids show Clear and hide Delete and Rename; user playlists get the
                // reverse.
                if (playlist.id < 0) {
                    popupMenu.getMenu().findItem(R.id.popup_list_clear).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.popup_list_delete).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.popup_list_rename).setVisible(false);
                } else {
                    popupMenu.getMenu().findItem(R.id.popup_list_clear).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.popup_list_delete).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.popup_list_rename).setVisible(true);
                }
                // The inflated menu is passed to `PopupMenuHelper` together with the activity and
                // the anchor button.
                PopupMenuHelper.createPopupMenu(popupMenu.getMenu(), activity, button);
            }
        });
    }
}
