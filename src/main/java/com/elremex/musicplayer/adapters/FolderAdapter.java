/*
 * Groups songs by their parent directory and lists the folders in a RecyclerView, with a summary
 * header at position 0 and at most one native-ad row. setFolders rebuilds everything: it buckets
 * songs into folderSongs and sorts the folder paths by their last segment. It then starts a
 * background query for the total audio size and rebuilds folderKeys as the header marker, the
 * sorted folders and possibly an ad marker. folderKeys alone sets row order, and getItemViewType,
 * the holders' bind methods and getSectionName all index it directly. Each folder row has a popup
 * menu that plays, queues, adds to a playlist, shares or deletes.
 */
package com.elremex.musicplayer.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dialog.AddToPlaylistDialog;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.dataloaders.AppState;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.EqualizerSettings;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.PopupMenuHelper;
import com.elremex.musicplayer.util.FragmentNavigator;
import com.elremex.musicplayer.widgets.SectionProvider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderAdapter extends RecyclerView.Adapter<ItemViewHolder> implements SectionProvider {


    private static final String TAG = "i";
    private static final int VIEW_TYPE_ADS = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_INFO = 2;
    public static final int INFO_POSITION = 0;
    private static final String NATIVE_STRING = "NATIVE_STRING";
    /**
     * Index in folderKeys where the ad marker is inserted once the list has at least this many
     * entries. Counting the header at index 0, that places the ad after the first three folders.
     */
    private static final int NATIVE_ADS_POSITION = 4;

    private final MediaLoader adManager;

    private Activity activity;
    private Map<String, List<Song>> folderSongs;
    private List<String> folderKeys;
    private int songCount;

    /**
     * -1 means no ad row, and it never equals a real position in getItemViewType.
     */
    private int adPosition = -1;
    /**
     * Empty until the size query delivers, so the header first shows no size text.
     */
    private String totalSizeText = "";

    /**
     * Keeps updateAds from inserting a second marker. setFolders resets it after rebuilding
     * folderKeys.
     */
    boolean adInserted = false;

    /**
     * Memoizes getFolderName per full path, since the sort comparator calls it for both sides of
     * every comparison.
     */
    private Map<String,String> displayNameCache = new java.util.HashMap<>();

    /**
     * Holds the running size query so the next setFolders can dispose it before starting a new
     * one, which stops an older result from reaching the consumer.
     */
    private io.reactivex.disposables.Disposable sizeDisposable;


    public FolderAdapter(Activity activity, List<Song> allSongs, MediaLoader adManager) {
        this.activity = activity;
        folderKeys = new ArrayList<>();
        folderSongs = new HashMap<>();
        this.adManager = adManager;
        setFolders(allSongs);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder_list, parent, false);
            return new FolderHolder(v);
        } else if (viewType == VIEW_TYPE_INFO){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder_info, parent, false);
            return new FolderInfoHolder(v);

        } else {
            // ADS
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ads_facebook_list, null);
            // Ad rows always ask the manager for slot 0, whatever their adapter position.
            return new AdViewHolder(activity, v, 0, adManager);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // The header check comes first. updateAds never sets adPosition below 1, because the
        // marker is added after at least the header.
        if(i == INFO_POSITION){
            return VIEW_TYPE_INFO;
        } else if(i == adPosition) {
            return VIEW_TYPE_ADS;
        } else
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder view, int i) {

        ItemViewHolder holder = view;
        bindHolder(holder, i);
    }

    public void bindHolder(ItemViewHolder holder, int i) {
        holder.bind(i);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }


    @Override
    public int getItemCount() {
        // The count includes the header and any ad marker. For example, 5 folders plus an ad gives
        // 7 rows.
        return folderKeys.size();
    }

    public void setFolders(List<Song> allSongs) {
        // Only folderSongs is cleared here. folderKeys keeps its old entries until the end of this
        // method and is then rebuilt in one pass.
        folderSongs.clear();
        List<String> folders = new ArrayList<>();
        for (int i = 0; i < allSongs.size(); i++) {
            Song track = allSongs.get(i);

            // For example, "/music/rock/a.mp3" goes into the bucket "/music/rock". The first song
            // seen for a path creates the bucket and records the path in folders.
            String folder = getFolderPath(track.path);
            List<Song> songsInFolder = folderSongs.get(folder);
            if (songsInFolder == null) {
                songsInFolder = new ArrayList<>();
                folderSongs.put(folder, songsInFolder);
                folders.add(folder);
            }
            songsInFolder.add(track);
        }

        // Sorts by display name, not by full path, so "/a/Music" and "/b/Music" compare equal and
        // keep their first-seen order, because Collections.sort is stable.
        Collections.sort(folders, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                return compareOne((String) o1, (String) o2);
            }

            public int compareOne(String lhs, String rhs) {
                return getFolderName(lhs).compareTo(getFolderName(rhs));
            }

        });

        // total size of all audio files, shown in the info header
        if (sizeDisposable != null) sizeDisposable.dispose();
        // The query runs on an io thread, and its result arrives on the main thread, where it sets
        // totalSizeText and redraws row 0. Every failure emits "0 B" instead of an error, so the
        // consumer always gets a value.
        sizeDisposable = Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                Cursor cursor = null;
                try {
                    // Asks the media provider for one aggregate row: the SUM of the SIZE column
                    // over all external audio, aliased as "sum".
                    String[] proj = { String.format("SUM(%s) AS sum", MediaStore.Audio.Media.SIZE) };
                    cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                    if (cursor == null) {
                        emitter.onSuccess("0 B");
                        return;
                    }
                    cursor.moveToFirst();
                    long total = cursor.getLong(cursor.getColumnIndex("sum"));
                    // Picks the largest unit the total strictly exceeds and shows one decimal. For
                    // example, 3,500,000 bytes is above 1,048,576 but not above 1,073,741,824, so
                    // it shows 3,500,000 / 1,048,576 ≈ "3.3 MB". Exactly 1024 bytes stays "1024
                    // B".
                    if (total > 1024 * 1024 * 1024) { // GB
                        emitter.onSuccess(String.format("%.01f GB", total / (1024.0 * 1024 * 1024)));
                    } else if (total > 1024 * 1024) { // MB
                        emitter.onSuccess(String.format("%.01f MB", total / (1024.0 * 1024)));
                    } else if (total > 1024) { // KB
                        emitter.onSuccess(String.format("%.01f KB", total / 1024.0));
                    } else { // bytes
                        emitter.onSuccess(String.format("%d B", total));
                    }
                } catch (Exception e) {
                    emitter.onSuccess("0 B");
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                totalSizeText = s;
                notifyItemChanged(0);
            }
        });

        // Counts every song passed in, across all folders. The header shows this number.
        songCount = allSongs.size();
        folderKeys.clear();
        // The "INFO" marker fills position 0, so folder rows start at index 1. The marker has no
        // bucket in folderSongs.
        folderKeys.add("INFO");
        folderKeys.addAll(folders);
        // Reset so updateAds can place a fresh marker in the rebuilt list.
        adInserted = false;
        updateAds();
    }

    public void updateAds() {
        // Once a marker is in the list, later calls change neither the list nor adPosition.
        if (!adInserted) {
            // Three conditions must all hold: the manager has ads, it reports ready, and ads are
            // enabled in settings. Otherwise no ad row is shown.
            if (adManager.getAdCount() > 0 && adManager.isReady() && EqualizerSettings.getInstance().isAdsEnabled()) {
                // For example, the header plus two folders gives size 3, so the marker is appended
                // at index 3 and the ad is the last row.
                if (folderKeys.size() > 0 && folderKeys.size() < NATIVE_ADS_POSITION) {
                    // short list: put the ad slot at the end
                    folderKeys.add(NATIVE_STRING);
                    adPosition = folderKeys.size() - 1;
                    adInserted = true;
                } else if (folderKeys.size() >= NATIVE_ADS_POSITION) {
                    // put the ad slot at position 4
                    folderKeys.add(NATIVE_ADS_POSITION, NATIVE_STRING);
                    adPosition = NATIVE_ADS_POSITION;
                    adInserted = true;
                } else {
                    adPosition = -1;
                }
            } else {
                adPosition = -1;
            }
        }
    }

    private String getFolderPath(String fullPath) {
        // A null path, or one whose only separator is at index 0, maps to the root separator. For
        // example, "/a.mp3" lands in "/".
        if (fullPath == null) return File.separator;
        int lastSeparator = fullPath.lastIndexOf(File.separator);
        if (lastSeparator > 0) {
            return fullPath.substring(0, lastSeparator);
        }
        return File.separator;
    }

    private String getFolderName(String fullPath) {
        String cached = displayNameCache.get(fullPath);
        if (cached != null) return cached;
        // Takes the last piece after splitting on the separator, so "/music/rock" becomes "rock".
        // If the split yields no pieces, the separator itself is used.
        String[] split = fullPath.split(File.separator);
        String result = (split.length > 0) ? split[split.length - 1] : File.separator;
        displayNameCache.put(fullPath, result);
        return result;
    }

    @Override
    public String getSectionName(int position) {
        // Returns the first character of the row's folder name as the section label. Any failure,
        // such as an empty name or a bad position, yields an empty string instead of throwing.
        if (folderKeys.size() > 0 && position >= 0) {
            try {
                return String.valueOf(getFolderName(folderKeys.get(position)).charAt(0));
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    private void setupMenu(final FolderHolder holder, final int position) {
        // The song list is captured at bind time, so every menu action works on the folder the row
        // showed when it was last bound.
        final List<Song> songs = holder.songs;
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity,
                        v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.popup_list_play) {
                            if (songs != null) {
                                // Play and shuffle differ only in the final flag passed to
                                // playAll. Each action turns the folder's songs into an id array
                                // first.
                                long[] trackIds = DeviceUtils.getSongIds(songs);
                                MusicUtils.playAll(
                                        activity, trackIds, -1, -1, DeviceUtils.SortType.NA, false);
                            }
                        } else if (itemId == R.id.popup_list_play_next) {
                            if (songs != null) {
                                long[] trackIds = DeviceUtils.getSongIds(songs);
                                MusicUtils.playNext(
                                        activity, trackIds, -1, DeviceUtils.SortType.NA);
                            }
                        } else if (itemId == R.id.popup_list_shuffle_all) {
                            if (songs != null) {
                                long[] trackIds = DeviceUtils.getSongIds(songs);
                                MusicUtils.playAll(
                                        activity, trackIds, -1, -1, DeviceUtils.SortType.NA, true);
                            }
                        } else if (itemId == R.id.popup_list_addto_queue) {
                            if (songs != null) {
                                long[] trackIds = DeviceUtils.getSongIds(songs);
                                MusicUtils.addToQueue(
                                        activity, trackIds, -1, DeviceUtils.SortType.NA);
                            }
                        } else if (itemId == R.id.popup_list_addto_playlist) {
                            if (songs != null) {
                                AddToPlaylistDialog dialog = AddToPlaylistDialog.newInstance(DeviceUtils.getSongIds(songs));
                                dialog.setListener(new AddToPlaylistDialog.OnPlaylistAddedListener() {
                                    @Override
                                    public void onPlaylistAdded() {
                                        // After a playlist is added, the whole list is redrawn.
                                        notifyDataSetChanged();
                                    }
                                });

                                // This cast requires the adapter's activity to be an
                                // AppCompatActivity.
                                dialog.show(((AppCompatActivity)activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                            }
                        } else if (itemId == R.id.popup_list_share) {
                            DeviceUtils.shareApp(activity);
                        } else if (itemId == R.id.popup_list_delete) {
                            AnalyticsTracker.trackClick("Folder", "Delete");
                            // Uses the position captured at bind time, and only for the
                            // confirmation text. The delete itself uses the captured song list.
                            final String folderKey = folderKeys.get(position);

                            new com.afollestad.materialdialogs.MaterialDialog.Builder(activity).title("Delete folder?")
                                    .content("Are you sure you want to delete folder " + getFolderName(folderKey) + " ?")
                                    .positiveText("Delete")
                                    .negativeText("Cancel")
                                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog,
                                                com.afollestad.materialdialogs.DialogAction which) {

                                            long[] trackIds = DeviceUtils.getSongIds(songs);

                                            DeviceUtils.deleteSongs(activity, trackIds);

                                            AppState.reload();
                                        }

                                    }).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog,
                                        com.afollestad.materialdialogs.DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                        // Returning false tells PopupMenu the click was not consumed.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_list);
                // Of the popup_list entries, clear and rename are hidden for folders and delete is
                // forced visible.
                popupMenu.getMenu().findItem(R.id.popup_list_clear).setVisible(false);
                popupMenu.getMenu().findItem(R.id.popup_list_delete).setVisible(true);
                popupMenu.getMenu().findItem(R.id.popup_list_rename).setVisible(false);

                // Showing the menu is handed to PopupMenuHelper, anchored on the row's menu
                // button.
                PopupMenuHelper.createPopupMenu(popupMenu.getMenu(), activity, holder.menuButton);
            }
        });
    }


    /**
     * One folder row. bind reads the path from folderKeys and the songs from folderSongs. A tap
     * opens a song list titled with the folder's display name and holding those songs.
     */
    public class FolderHolder extends ItemViewHolder {
        private ImageView menuButton;
        protected ImageView artView;
        protected TextView titleView;
        private final TextView countView;
        private List<Song> songs;

        public FolderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.folder_title);
            countView = (TextView) view.findViewById(R.id.folder_songs_count);
            artView = (ImageView) view.findViewById(R.id.album_art);
            menuButton = (ImageView) view.findViewById(R.id.popup_menu);

            view.setOnClickListener(this);
        }

        public void setSongs(List<Song> songs) {
            this.songs = songs;
        }

        @Override
        public void onClick(final View v) {
            FragmentNavigator.showSongListFragment(activity, titleView.getText().toString(), songs);
        }

        @Override
        public void bind(int i) {
            final String folder = folderKeys.get(i);
            titleView.setText(getFolderName(folder));

            Log.d("BindHolder", "I: " + i + "FileSet: " + TextUtils.join(",", folderKeys));

            // A position that is neither 0 nor adPosition holds a folder path that setFolders put
            // into folderSongs, so songs is non-null here.
            setSongs(folderSongs.get(folder));

            int itemCount = songs.size();

            // A count of one uses the singular string, and any other count uses the plural.
            if (itemCount == 1) {
                countView.setText(activity.getResources().getString(R.string.count_song, itemCount));
            } else {
                countView.setText(activity.getResources().getString(R.string.count_songs, itemCount));
            }

            // The menu listener is rebound on each bind so that it captures this row's current
            // position and song list.
            setupMenu(this, i);


        }
    }

    /**
     * Header row showing the total song count and totalSizeText. The size query redraws it through
     * notifyItemChanged(0) when its result arrives.
     */
    public class FolderInfoHolder extends ItemViewHolder {
        private final TextView countView;
        private final TextView sizeView;

        public FolderInfoHolder(View view) {
            super(view);

            countView = (TextView) view.findViewById(R.id.folder_info_item_audio_count);
            sizeView = (TextView) view.findViewById(R.id.folder_info_item_size);

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void bind(int i) {

            if(songCount == 1){
                countView.setText(activity.getString(R.string.count_song, songCount));
            } else {
                countView.setText(activity.getString(R.string.count_songs, songCount));
            }

            sizeView.setText(totalSizeText);
        }
    }
}
