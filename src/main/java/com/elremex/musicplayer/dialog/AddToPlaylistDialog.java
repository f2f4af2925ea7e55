/*
 * Shows a single-choice list of playlists, headed by a fixed Favorites row, and adds one song or a
 * set of song ids to whichever row the user picks. Songs come in through one of the two
 * newInstance factories, and the ids are also stored in the arguments so onCreateDialog can
 * recover them after the fragment is recreated. The checked row lives in selectedIndex, which the
 * adapter's radio buttons and the button callback share. The OK button stays disabled until a row
 * is checked. refreshPlaylists and addToPlaylist let CreatePlaylistDialog, when its parent
 * fragment is this dialog, reload the list and finish the add with the new playlist.
 */
package com.elremex.musicplayer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.dataloaders.PlaylistDao;
import com.elremex.musicplayer.models.Playlist;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.ThemeUtils;

import java.util.List;

public class AddToPlaylistDialog extends BaseDialogFragment implements MaterialDialog.SingleButtonCallback {
    /**
     * Adapter position of the Favorites row; the real playlists follow it.
     */
    public static final int FAVORITE_ITEM_POSITION = 0;
    /**
     * Number of fixed rows before the playlists, so adapter position p maps to playlists.get(p -
     * OFFSET). For example, position 3 is the playlist at index 2.
     */
    private static final int OFFSET = 1;
    private static final String ARG_SONG_IDS = "song_ids";
    PlaylistAdapter adapter;
    Song song;
    long[] songIds;
    private List<Playlist> playlists;
    private OnPlaylistAddedListener listener;
    /**
     * Adapter position of the checked row, or -1 while nothing is checked. Because -1 is never a
     * row, the first check always differs from it.
     */
    private int selectedIndex = -1;

    /**
     * Keeps the Song object for direct use and also stores its id in the arguments. A null song
     * sets neither arguments nor ids, so the add calls in onClick and addToPlaylist are skipped.
     */
    public static AddToPlaylistDialog newInstance(Song song) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        dialog.song = song;
        dialog.songIds = null;
        if (song != null) {
            Bundle args = new Bundle();
            args.putLongArray(ARG_SONG_IDS, new long[]{song.id});
            dialog.setArguments(args);
        }
        return dialog;
    }

    /**
     * The array reference is stored in the field and also put in the arguments so it survives
     * recreation.
     */
    public static AddToPlaylistDialog newInstance(long[] songIds) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        dialog.song = null;
        dialog.songIds = songIds;
        Bundle args = new Bundle();
        args.putLongArray(ARG_SONG_IDS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the system recreates the fragment, the fields set by newInstance are null again,
        // so the ids are restored from the arguments. A song passed as a Song object comes back
        // only as a one-element id array.
        if (song == null && songIds == null && getArguments() != null) {
            songIds = getArguments().getLongArray(ARG_SONG_IDS);
        }
        // Playlists are reloaded on every creation. The same list instance goes to the adapter and
        // is later indexed by onClick.
        playlists = PlaylistDao.getPlaylists(getActivity(), false);
        adapter = new PlaylistAdapter(playlists);
        ContextThemeWrapper themedContext = new ContextThemeWrapper(
                getContext(), R.style.MyDialog);

        dialog = new MaterialDialog.Builder(themedContext)
                .title("Add to playlist")
                .customView(R.layout.layout_addplaylist_recycler, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .neutralText(R.string.create_new_playlist_dialog_neutral)
                .onPositive(this)
                .onNeutral(this)
                .build();

        // OK starts disabled, and only the radio listener enables it, right after it sets
        // selectedIndex. So the positive path runs only once a row has been checked.
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

        View customView = dialog.getCustomView();
        ATE.apply(customView, ThemeUtils.getThemeKey());

        RecyclerView listView = ((RecyclerView) customView.findViewById(R.id.recyclerview));
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);

        return dialog;
    }

    /**
     * Re-reads the playlists and swaps them into both this dialog and the adapter, so onClick
     * indexes the same list that is on screen. selectedIndex is left unchanged.
     */
    public void refreshPlaylists() {
        playlists = PlaylistDao.getPlaylists(getActivity(), false);
        adapter.setPlaylists(playlists);
    }

    public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistItemHolder> {

        private List<Playlist> playlists;

        public PlaylistAdapter(List<Playlist> playlists) {
            this.playlists = playlists;
        }

        public void setPlaylists(List<Playlist> data) {
            this.playlists = data;
            this.notifyDataSetChanged();
        }

        @Override
        public PlaylistItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RadioHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_addplaylist_image, parent, false));
        }

        @Override
        public void onBindViewHolder(PlaylistItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // One extra row for Favorites, so an empty playlist list still shows one row.
            return playlists.size() + OFFSET;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position reports its own view type, so RecyclerView reuses a holder only for
            // the same position. Every type still gets a RadioHolder.
            return position;
        }

        public abstract class PlaylistItemHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {

            public PlaylistItemHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
            }

            public abstract void bind(int index);
        }

        public class RadioHolder extends PlaylistItemHolder {
            Playlist playlist;
            private final RadioButton radioButton;

            public RadioHolder(final View itemView) {
                super(itemView);

                radioButton = (RadioButton) itemView
                        .findViewById(R.id.item_add_playlist_radiobutton);
                radioButton.setOnCheckedChangeListener(new CompoundButton
                        .OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Adapter position of this row at the moment it was checked.
                        int position = getAdapterPosition();
                        // Only a newly checked row that differs from the current one goes on.
                        // Unchecking, or checking the current row again, changes nothing.
                        if (isChecked && selectedIndex != position) {
                            // The old index must be passed here before it is overwritten. The old
                            // row rebinds on a later layout pass, when selectedIndex already
                            // points at the new row, so bind unchecks it.
                            notifyItemChanged(selectedIndex);
                            selectedIndex = position;
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onClick(View view) {

            }

            @Override
            public void bind(int index) {
                // Position 0 is the Favorites row with a fixed label. Any other position p shows
                // playlists.get(p - OFFSET).
                if (index == FAVORITE_ITEM_POSITION) {
                    radioButton.setText(R.string.playlist_favorite);
                } else {
                    playlist = playlists.get(index - OFFSET);
                    radioButton.setText(playlist.name);
                }
                // Checked state is set explicitly on every bind because a reused view may still
                // hold an old state. setChecked(true) fires the listener, but selectedIndex
                // already equals this position, so the listener changes nothing.
                if (selectedIndex == getAdapterPosition()) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction action) {
        // Only onPositive and onNeutral are registered to this callback, so the else branch
        // handles OK.
        if (action == DialogAction.NEUTRAL) {
            // Create new playlist
            showCreatePlaylistDialog();
        } else {
            // Favorites goes through the database manager instead of MusicUtils. The single-song
            // or multi-id overload is chosen by which field is set, and song wins when both are
            // set.
            if (selectedIndex == FAVORITE_ITEM_POSITION) {
                // Favorite item is checked
                if (song != null) {
                    DoodleSQliteManager.getInstance().insertFavoriteSong(getContext(), song);
                } else if (songIds != null) {
                    DoodleSQliteManager.getInstance().insertFavoriteSong(getContext(), songIds);
                }
            } else {
                // Favorite item not selected, add to selected playlist
                Playlist playlist = playlists.get(selectedIndex - OFFSET);

                if (song != null) {
                    MusicUtils.addToPlaylist(getActivity(), new long[]{song.id}, playlist.id, playlist.name);
                } else if (songIds != null) {
                    MusicUtils.addToPlaylist(getActivity(), songIds, playlist.id, playlist.name);
                }
            }
            // The shared AppState flag is set before dismissing and notifying the listener. This
            // sits outside the song and id checks, so it happens even when neither was set.
            AppState.playlistsChanged = true;
            // dismissAllowingStateLoss lets the dismissal go through even if the fragment's state
            // has already been saved.
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onPlaylistAdded();
            }
        }
    }

    /**
     * Opens the create dialog with the same single song or set of ids, and song wins when both are
     * set. Nothing opens when neither is set.
     */
    private void showCreatePlaylistDialog() {
        if (song != null) {
            CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(song);
            dialog.show(getFragmentManager(), "CREATE_PLAYLIST");
        } else if (songIds != null) {
            CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(songIds);
            dialog.show(getFragmentManager(), "CREATE_PLAYLIST");
        }
    }

    /**
     * Same finish as the OK button, but for a playlist given by id and name. CreatePlaylistDialog
     * calls it with a playlist it has just created. song wins over songIds.
     */
    public void addToPlaylist(long playlistId, String playlistName) {
        if (song != null) {
            MusicUtils.addToPlaylist(getActivity(), new long[]{song.id}, playlistId, playlistName);
        } else if (songIds != null) {
            MusicUtils.addToPlaylist(getActivity(), songIds, playlistId, playlistName);
        }
        AppState.playlistsChanged = true;
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onPlaylistAdded();
        }
    }

    public void setListener(OnPlaylistAddedListener listener) {
        this.listener = listener;
    }

    public interface OnPlaylistAddedListener {
        void onPlaylistAdded();
    }
}
