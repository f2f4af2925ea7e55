/*
 * Shows albums in a RecyclerView, either as a grid or as a list, with ad slots placed between
 * them. setAlbums copies the given albums and rebuildItems builds displayItems, a mixed list of
 * Album objects and Integer ad indices. getItemViewType turns each Integer into VIEW_TYPE_ADS plus
 * that index, and onCreateViewHolder subtracts the base again so each AdViewHolder learns which ad
 * to show. Album rows bind their title and art, open the album on click, and offer a popup menu
 * whose actions load the album's songs and pass their ids to playback, the queue, a playlist
 * dialog or deletion. getSectionName gives a short label for each position.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dataloaders.AlbumSongLoader;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.dialog.AddToPlaylistDialog;
import com.elremex.musicplayer.models.Album;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.utils.AppSettings;
import com.elremex.musicplayer.utils.Constants.ViewMode;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.DeviceUtils.SortType;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.FragmentNavigator;
import com.elremex.musicplayer.util.PopupMenuHelper;
import com.elremex.musicplayer.widgets.SectionProvider;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<ItemViewHolder>
        implements SectionProvider {
    private static final String TAG = "a";

    /**
     * Ad view types are this base plus an ad index of 0 or more, so they cannot clash with
     * VIEW_TYPE_ITEM.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_ADS = 2000;

    /**
     * Both tables are indexed by viewMode.ordinal(), so the view mode's ordinal must be 0, 1 or 2.
     */
    private static final int[] FIRST_AD_POSITIONS = new int[]{4, 3, 5};
    private static final int[] AD_INTERVALS = new int[]{12, 8, 9};

    /**
     * Holds Album objects and Integer ad indices in display order, and it is the list that
     * positions refer to.
     */
    private List<Object> displayItems;
    /**
     * The adapter's own copy of the albums, kept apart from the caller's list.
     */
    private List<Album> albums;

    private Activity activity;
    private ViewMode viewMode;
    /**
     * Supplies the ad count and the loaded state to rebuildItems, and is handed to each
     * AdViewHolder.
     */
    private final MediaLoader callback;

    public AlbumAdapter(Activity activity, List<Album> albums, MediaLoader callback) {
        this.activity = activity;
        this.albums = new ArrayList<>();
        this.displayItems = new ArrayList<>();
        // The view mode is read once here, so a later change to the setting has no effect on this
        // adapter.
        this.viewMode = AppSettings.getInstance().getViewMode();
        this.callback = callback;
        // The albums argument must not be null, because setAlbums calls addAll on it.
        setAlbums(albums);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both grid modes use the grid layouts and every other mode uses the list layouts, for
        // albums and for ads alike.
        if (viewMode == ViewMode.GRID2 || viewMode == ViewMode.GRID3) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_album_grid, null);
                return new AlbumViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ads_facebook_grid, null);
                // For example, a view type of 2001 gives the ad holder ad index 1.
                return new AdViewHolder(activity, view, viewType - VIEW_TYPE_ADS, callback);
            }
        } else {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_album_list, null);
                return new AlbumViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ads_facebook_list, null);
                return new AdViewHolder(activity, view, viewType - VIEW_TYPE_ADS, callback);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = displayItems.get(position);

        if (item instanceof Album) {
            return VIEW_TYPE_ITEM;
        } else {
            // Any item that is not an Album is an Integer ad index put there by rebuildItems, so
            // unboxing it is enough.
            int adIndex = (int) item;
            return VIEW_TYPE_ADS + adIndex;
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Each holder reads its own item from displayItems by this position.
        holder.bind(position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return displayItems != null ? displayItems.size() : 0;
    }

    /**
     * Neither this method nor rebuildItems calls notifyDataSetChanged, so after a later call the
     * caller must tell the RecyclerView that the data changed.
     */
    public void setAlbums(List<Album> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        rebuildItems();
    }

    /**
     * Ads are added only when the callback has ads, they are loaded, the list is not empty and the
     * ad setting is on. With first position 4, interval 12, 2 ads and 20 albums, the code inserts
     * 0 at 4 (size 21), then 1 at 16 (size 22), then stops because 28 > 22. If there are fewer
     * albums, for example 3, then lastPos 2 is less than 4 and one ad with index 0 is appended at
     * the end.
     */
    public void rebuildItems() {
        displayItems.clear();
        displayItems.addAll(albums);

        // Ad slots are stored as Integer ad indices between the albums
        int adCount = callback.getAdCount();
        if (adCount > 0 && callback.isAdLoaded() && displayItems.size() > 0
                && AppSettings.getInstance().isAdvertises()) {
            int size = displayItems.size();
            int lastPos = size - 1;
            if (lastPos < FIRST_AD_POSITIONS[viewMode.ordinal()]) {
                displayItems.add(0);
            } else {
                int index = 0;
                // The bound is checked against the list as it grows. The `<=` lets an ad land
                // right after the last album: with 5 albums and first position 4, the ad goes in
                // at index 4 and the list grows to 6.
                for (int i = FIRST_AD_POSITIONS[viewMode.ordinal()]; i <= displayItems.size(); i += AD_INTERVALS[viewMode.ordinal()]) {
                    // The ad indices cycle 0, 1, …, adCount-1 and then start again.
                    displayItems.add(i, index % adCount);
                    index++;
                }
            }
        }
    }

    /**
     * Binds an album row or cell, and opens the album when the whole item view is clicked.
     */
    public class AlbumViewHolder extends ItemViewHolder {

        protected TextView titleView;
        protected TextView artistView;
        protected ImageView artView;
        protected ImageView menuButton;
        protected View footerView;

        /**
         * Remembered so that onClick can find the bound album and build the same transition name.
         */
        protected int position;

        public AlbumViewHolder(View view) {
            super(view);

            this.titleView = (TextView) view.findViewById(R.id.album_title);
            this.artistView = (TextView) view.findViewById(R.id.album_artist);
            this.artView = (ImageView) view.findViewById(R.id.album_art);
            this.menuButton = (ImageView) view.findViewById(R.id.popup_menu);
            this.footerView = view.findViewById(R.id.footer);

            view.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // Only holders created for VIEW_TYPE_ITEM are bound here, so the item at this position
            // is an Album.
            Album album = (Album) displayItems.get(position);
            this.position = position;
            titleView.setText(album.title);
            artistView.setText(album.artistName);

            if (viewMode == ViewMode.GRID2 || viewMode == ViewMode.GRID3) {
                // Grid cells always request the art, with a 72-size default on failure. List rows
                // request it only when shouldLoadAlbumArt allows, with a 24-size default.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(DeviceUtils.getAlbumArtUri(album.id).toString(), artView,
                        new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                .cacheInMemory(DeviceUtils.isImageCacheEnabled())
                                .showImageOnFail(DeviceUtils.getDefaultAlbumArt(activity, 72))
                                .build());
                if (DeviceUtils.isLollipopOrLater()) {
                    // Matches the name that onClick pairs with artView, so the shared-element
                    // transition finds this image.
                    artView.setTransitionName("transition_album_art" + position);
                }
            } else {
                if (DeviceUtils.shouldLoadAlbumArt()) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(DeviceUtils.getAlbumArtUri(album.id).toString(), artView,
                            new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                    .cacheInMemory(DeviceUtils.isImageCacheEnabled())
                                    .showImageOnFail(DeviceUtils.getDefaultAlbumArt(activity, 24))
                                    .build());
                } else {
                    artView.setImageDrawable(DeviceUtils.getDefaultAlbumArt(activity, 24));
                }
            }

            setupPopupMenu(this, position);
        }

        @Override
        public void onClick(View v) {
            // Checks the stored position first, because displayItems may have been rebuilt since
            // bind.
            if (position >= 0 && position < displayItems.size()) {
                FragmentNavigator.showAlbumWithTransition(activity, ((Album) displayItems.get(position)).id,
                        new Pair<View, String>(artView, "transition_album_art" + position), false);
            }
        }
    }

    /**
     * Albums give their first character, with "#" for any digit. Ad slots give "Ad" and any other
     * object gives "@". Empty data or a negative position gives "".
     */
    @Override
    public String getSectionName(int position) {
        if (displayItems == null || displayItems.size() == 0 || position < 0) {
            return "";
        }
        Object item = displayItems.get(position);
        if (item instanceof Album) {
            Character c = ((Album) item).title.charAt(0);
            if (Character.isDigit(c)) return "#";
            return Character.toString(c);
        } else if (item instanceof Integer) {
            return "Ad";
        } else {
            return "@";
        }
    }

    /**
     * The album is taken when the row is bound, and each menu action loads that album's songs
     * again when it is chosen.
     */
    private void setupPopupMenu(final AlbumViewHolder holder, int pos) {

        final Album album = (Album) displayItems.get(pos);
        holder.menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu menu = new PopupMenu(activity, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        int id = item.getItemId();
                        if (id == R.id.popup_list_play) {
                            ArrayList<Song> list = AlbumSongLoader.getSongsForAlbum(activity, album.id);

                            if (list != null) {
                                long[] ids = DeviceUtils.getSongIds(list);
                                // Play and shuffle differ only in the final flag, which is false
                                // here and true in the shuffle action.
                                MusicUtils.playAll(activity, ids, -1, album.id, SortType.Album, false);
                            }
                        } else if (id == R.id.popup_list_play_next) {
                            ArrayList<Song> list = AlbumSongLoader.getSongsForAlbum(activity, album.id);

                            if (list != null) {
                                long[] ids = DeviceUtils.getSongIds(list);
                                MusicUtils.playNext(activity, ids, album.id, DeviceUtils.SortType.Album);
                            }
                        } else if (id == R.id.popup_list_shuffle_all) {
                            ArrayList<Song> list = AlbumSongLoader.getSongsForAlbum(activity, album.id);

                            if (list != null) {
                                long[] ids = DeviceUtils.getSongIds(list);
                                MusicUtils.playAll(activity, ids, -1, album.id, SortType.Album, true);
                            }
                        } else if (id == R.id.popup_list_addto_queue) {
                            ArrayList<Song> list = AlbumSongLoader.getSongsForAlbum(activity, album.id);

                            if (list != null) {
                                long[] ids = DeviceUtils.getSongIds(list);
                                MusicUtils.addToQueue(activity, ids, album.id, SortType.Album);
                            }
                        } else if (id == R.id.popup_list_addto_playlist) {
                            ArrayList<Song> list = AlbumSongLoader.getSongsForAlbum(activity, album.id);

                            if (list != null) {
                                final AddToPlaylistDialog dialog = AddToPlaylistDialog.newInstance(DeviceUtils.getSongIds(list));
                                dialog.setListener(new AddToPlaylistDialog.OnPlaylistAddedListener() {
                                    @Override
                                    public void onPlaylistAdded() {
                                        // Refreshes the whole list once the dialog reports that
                                        // the songs were added.
                                        notifyDataSetChanged();
                                    }
                                });
                                // Requires the hosting activity to be an AppCompatActivity for its
                                // support fragment manager.
                                dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                            }
                        } else if (id == R.id.popup_list_share) {
                            DeviceUtils.shareApp(activity);
                        } else if (id == R.id.popup_list_delete) {
                            // The song list is loaded before the confirmation dialog opens. A
                            // positive answer deletes those songs' ids and then calls
                            // AppState.reload.
                            final List<Song> songs = AlbumSongLoader.getSongsForAlbum(activity, album.id);
                            new MaterialDialog.Builder(activity)
                                    .title("Delete album?")
                                    .content("Are you sure you want to delete album " + album.title + " ?")
                                    .positiveText("Delete").negativeText("Cancel")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            long[] ids = DeviceUtils.getSongIds(songs);
                                            DeviceUtils.deleteSongs(activity, ids);
                                            AppState.reload();
                                        }

                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                        // Returns false for every item, including the ones it handled.
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_list);
                // For albums the shared popup_list menu hides clear and rename and shows delete.
                menu.getMenu().findItem(R.id.popup_list_clear).setVisible(false);
                menu.getMenu().findItem(R.id.popup_list_delete).setVisible(true);
                menu.getMenu().findItem(R.id.popup_list_rename).setVisible(false);
                // The menu is passed to PopupMenuHelper together with the anchor button, instead
                // of being shown here directly.
                PopupMenuHelper.createPopupMenu(menu.getMenu(), activity, holder.menuButton);
            }
        });
    }
}
