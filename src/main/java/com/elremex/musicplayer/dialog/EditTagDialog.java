/*
 * Lets the user edit a song's title, album and artist in three text fields and writes the changes
 * through TagEditor. Saving starts from either the OK button or the keyboard's Done action on the
 * artist field. Both go through saveTags and close the dialog only when it returns true, because
 * automatic dismissal on button press is turned off. Values that did not change are passed as
 * null. The Runnable handed to TagEditor reloads AppState and tells the OnTagsEditedListener the
 * values.
 */
package com.elremex.musicplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.dataloaders.TagEditor;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.ThemeUtils;

public class EditTagDialog extends DialogFragment {

    private OnTagsEditedListener listener;
    private Song song;
    /**
     * Handles the keyboard's Done key. After a successful save it hides the soft keyboard and then
     * dismisses. Returning true consumes Done even when the save failed, so the dialog stays open
     * with the toast shown. Other actions return false and get the default handling.
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // getDialog() returns the MaterialDialog built in onCreateDialog, which is why
                // this cast holds.
                if (saveTags((MaterialDialog) EditTagDialog.this.getDialog())) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    dismissAllowingStateLoss();
                }

                return true;
            }
            return false;
        }
    };

    /**
     * OK handler. Since autoDismiss is off, the dialog stays open when saveTags rejects the input.
     */
    private MaterialDialog.SingleButtonCallback buttonListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog materialDialog, DialogAction action) {
            if (saveTags(materialDialog)) {
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * The song goes into both the field and the arguments, as a Parcelable. The listener is kept
     * only in the field, so a recreated dialog has none, and saveTags checks for null.
     */
    public static EditTagDialog newInstance(Song song, OnTagsEditedListener listener) {
        EditTagDialog dialog = new EditTagDialog();
        dialog.listener = listener;
        dialog.setSong(song);
        Bundle args = new Bundle();
        args.putParcelable("song", song);
        dialog.setArguments(args);
        return dialog;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the field is null, so the song is restored from the Parcelable in the
        // arguments.
        if (song == null) song = getArguments().getParcelable("song");
        ContextThemeWrapper themedContext = new ContextThemeWrapper(
                getActivity(), R.style.MyDialog);
        // autoDismiss(false) keeps the dialog open after any button press, so OK and Cancel each
        // dismiss it themselves.
        MaterialDialog dialog = new MaterialDialog.Builder(themedContext)
                .title(R.string.edit_tag)
                .customView(R.layout.md_custom_edittag, false)
                .positiveText(R.string.ok)
                .onPositive(buttonListener)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                        dismissAllowingStateLoss();
                    }
                })
                .autoDismiss(false)
                .build();

        View customView = dialog.getCustomView();
        ATE.apply(customView, ThemeUtils.getThemeKey());

        ((TextView) customView.findViewById(R.id.md_content1)).setText(R.string.edit_tag_title);
        ((TextView) customView.findViewById(R.id.md_content2)).setText(R.string.edit_tag_album);
        ((TextView) customView.findViewById(R.id.md_content3)).setText(R.string.edit_tag_artist);

        final EditText titleEditText = (EditText) customView.findViewById(R.id.input1);
        EditText albumEditText = (EditText) customView.findViewById(R.id.input2);
        EditText artistEditText = (EditText) customView.findViewById(R.id.input3);

        titleEditText.setText(song.title);
        // Puts the cursor at the end of the prefilled text; album and artist get the same
        // treatment.
        titleEditText.setSelection(titleEditText.getText().toString().length());

        albumEditText.setText(song.album);
        albumEditText.setSelection(albumEditText.getText().toString().length());

        artistEditText.setText(song.artist);
        artistEditText.setSelection(artistEditText.getText().toString().length());

        // Focus goes to the title field, and the keyboard request is posted so it runs once the
        // view is attached. A direct call at this point can be ignored because the window is not
        // shown yet.
        titleEditText.requestFocus();
        titleEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(titleEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Only the artist field, the last of the three, handles Done, so Done there saves just
        // like OK.
        artistEditText.setOnEditorActionListener(editorListener);

        return dialog;
    }

    /**
     * Reads the three fields back from the given dialog's custom view rather than keeping
     * references, so it works with whichever dialog instance is passed in.
     */
    public boolean saveTags(MaterialDialog dialog) {
        View customView = dialog.getCustomView();

        EditText titleEditText = (EditText) customView.findViewById(R.id.input1);
        EditText albumEditText = (EditText) customView.findViewById(R.id.input2);
        EditText artistEditText = (EditText) customView.findViewById(R.id.input3);

        String newTitle = titleEditText.getText().toString();
        String newAlbum = albumEditText.getText().toString();
        String newArtist = artistEditText.getText().toString();

        // All three values must contain non-space text; otherwise a toast is shown and false keeps
        // the dialog open. The check uses trimmed text, but the untrimmed text is what gets saved.
        if (!newTitle.trim().isEmpty() && !newAlbum.trim().isEmpty() && !newArtist.trim().isEmpty()) {
            // A value equal to the current tag becomes null, so only changed fields reach
            // TagEditor and the listener. For example, editing only the album passes (null,
            // newAlbum, null). The match is exact, so a change in case or spacing counts as an
            // edit.
            if (newTitle.equals(song.title))
                newTitle = null;

            if (newAlbum.equals(song.album))
                newAlbum = null;

            if (newArtist.equals(song.artist))
                newArtist = null;

            // Copies the values into final variables because the anonymous Runnable captures them.
            final String finalTitle = newTitle;
            final String finalAlbum = newAlbum;
            final String finalArtist = newArtist;
            // true is returned as soon as editTags has been called. The reload and listener call
            // happen whenever TagEditor runs the Runnable.
            TagEditor.editTags(getContext(), song, newTitle, newAlbum, newArtist, new Runnable() {
                @Override
                public void run() {
                    AppState.reload();
                    if (listener != null) {
                        listener.onTagsEdited(finalTitle, finalAlbum, finalArtist);
                    }
                }
            });

            return true;
        } else {
            Toast.makeText(getActivity(), R.string.edit_tag_empty_not_allow, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    public interface OnTagsEditedListener {

        void onTagsEdited(String title, String album, String artist);
    }
}
