/*
 * Prompts for a new name for one playlist, prefilled with its current name, and renames it through
 * PlaylistDao after checking the name against the known playlists. A name that is empty after
 * trimming gets a toast. An unchanged name returns silently. A name equal to another playlist's
 * gets a toast. In all three cases the playlist is left as is. On success, a
 * PlaylistDoodleFragment parent reloads its songs.
 */
package com.elremex.musicplayer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.PlaylistDoodleFragment;
import com.elremex.musicplayer.dataloaders.PlaylistDao;
import com.elremex.musicplayer.models.Playlist;

import java.util.List;

public class RenamePlaylistDialog extends DialogFragment {

    long playlistId;
    String playlistName;
    List<Playlist> playlists;

    /**
     * The id and name go into the arguments, but the playlist list is kept only in the field.
     */
    public static RenamePlaylistDialog newInstance(long playlistId,
                                                   String playlistName,
                                                   List<Playlist> playlists) {
        RenamePlaylistDialog dialog = new RenamePlaylistDialog();
        dialog.playlistId = playlistId;
        dialog.playlistName = playlistName;
        dialog.playlists = playlists;
        Bundle args = new Bundle();
        args.putLong("playlist_id", playlistId);
        args.putString("playlist_name", playlistName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null list means the fragment was recreated or no list was given. The id and name are
        // then read from the arguments and the playlists are loaded again.
        if (playlists == null) {
            playlistId = getArguments().getLong("playlist_id");
            playlistName = getArguments().getString("playlist_name");
            playlists = PlaylistDao.getPlaylists(getActivity(), false);
        }
        return new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.rename_playlist))
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .input("Enter playlist name", playlistName, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence input) {
                        // The name is trimmed before every check and before renaming, so
                        // surrounding spaces never reach PlaylistDao.
                        String newPlaylistName = input.toString().trim();
                        if (newPlaylistName.equals("")) {
                            Toast.makeText(getActivity(), "The name can not be empty", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // An unchanged name returns without a toast or a database call.
                        if (newPlaylistName
                                .equals(playlistName)) {
                            return;
                        }
                        // A case-sensitive scan over every playlist name. The current name already
                        // returned above, so a match here means another playlist has that name.
                        for (int i = 0; i < playlists.size(); i++) {
                            if (playlists.get(i)
                                    .name.equals(newPlaylistName)) {
                                Toast.makeText(getActivity(), "The name already exists",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        PlaylistDao.renamePlaylist(getActivity(), playlistId, newPlaylistName);
                        Toast.makeText(getActivity(), getString(R.string.rename_playlist), Toast.LENGTH_SHORT).show();
                        // Only a PlaylistDoodleFragment parent is refreshed; any other parent is
                        // not notified.
                        if (getParentFragment() instanceof PlaylistDoodleFragment) {
                            ((PlaylistDoodleFragment) getParentFragment()).reloadSongs();
                        }
                    }
                }).build();
    }
}
