/*
 * Asks for a new playlist name, creates the playlist, and optionally fills it with one song or a
 * set of song ids passed to a newInstance factory. The ids are also kept in the arguments so they
 * survive fragment recreation. After a successful create, it follows up based on its parent
 * fragment. A playlist screen reloads its songs. An AddToPlaylistDialog refreshes its list and
 * runs its own add and dismiss. Any other parent only raises the shared AppState flag.
 */
package com.elremex.musicplayer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.PlaylistDoodleFragment;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.models.Song;

public class CreatePlaylistDialog extends DialogFragment {

    private static final String ARG_SONG_IDS = "song_ids";
    private Song song;
    private long[] songIds;

    /**
     * No-song variant: both fields stay null and no arguments are set, so a successful create only
     * shows a toast.
     */
    public static CreatePlaylistDialog newInstance() {
        return CreatePlaylistDialog.newInstance((Song) null);
    }

    public static CreatePlaylistDialog newInstance(Song song) {
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        dialog.song = song;
        if (song != null) {
            Bundle args = new Bundle();
            // Only the id is stored, so after recreation the song comes back as a one-element id
            // array.
            args.putLongArray(ARG_SONG_IDS, new long[]{song.id});
            dialog.setArguments(args);
        }
        return dialog;
    }

    public static CreatePlaylistDialog newInstance(long[] songIds) {
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        dialog.songIds = songIds;
        Bundle args = new Bundle();
        args.putLongArray(ARG_SONG_IDS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fields set by newInstance are lost when the fragment is recreated, so the ids are
        // restored from the arguments when present.
        if (song == null && songIds == null && getArguments() != null) {
            songIds = getArguments().getLongArray(ARG_SONG_IDS);
        }
        ContextThemeWrapper themedContext = new ContextThemeWrapper(
                getContext(), R.style.MyDialog);
        // The false passed to input is allowEmptyInput, so an empty field does not enable Create.
        return new MaterialDialog.Builder(themedContext)
                .title(getString(R.string.new_playlist))
                .positiveText("Create")
                .negativeText("Cancel")
                .input("Enter playlist name", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence input) {
                        // Surrounding spaces are trimmed first. A name made only of spaces reaches
                        // createPlaylist as an empty string.
                        String playlistName = input.toString().trim();
                        long newId = MusicUtils.createPlaylist(getActivity(), playlistName);
                        // -1 is treated as the failure result. Any other value is the new
                        // playlist's id and is used by the add calls and the follow-ups below.
                        if (newId != -1) {
                            if (song != null) {
                                MusicUtils.addToPlaylist(getActivity(), new long[]{song.id}, newId, playlistName);
                            } else if (songIds != null) {
                                MusicUtils.addToPlaylist(getActivity(), songIds, newId, playlistName);
                            } else {
                                // This toast appears only when there were no songs to add.
                                Toast.makeText(getActivity(), "Created playlist", Toast.LENGTH_SHORT).show();
                            }
                            // Which follow-up runs depends on the parent fragment's type. With no
                            // parent, or one of any other type, only the AppState flag is raised.
                            if (getParentFragment() instanceof PlaylistDoodleFragment) {
                                ((PlaylistDoodleFragment) getParentFragment()).reloadSongs();
                            } else if (getParentFragment() instanceof AddToPlaylistDialog) {
                                ((AddToPlaylistDialog) getParentFragment()).refreshPlaylists();
                                ((AddToPlaylistDialog) getParentFragment()).addToPlaylist(newId, playlistName);
                            } else {
                                AppState.playlistsChanged = true;
                            }
                        } else {
                            Toast.makeText(getActivity(), "Unable to create playlist", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).build();
    }
}
