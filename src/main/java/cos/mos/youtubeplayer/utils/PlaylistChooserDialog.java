/*
 * Builds a playlist chooser dialog. The names appear as a single-choice list; OK reports the
 * chosen index, the neutral button asks for a new playlist, and Cancel only closes. Clicks reach
 * the listener given through setListener, and with none set they do nothing.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cos.mos.youtubeplayer.R;

import java.util.List;

public class PlaylistChooserDialog extends AlertDialog.Builder
{
    private static final int MAX_HEIGHT = 500;
    /**
     * Starts at 0 to match item 0 being preselected, so pressing OK without a tap reports the
     * first playlist.
     */
    int selectedIndex = 0;
    PlaylistChooserListener listener;
    private boolean emptyList = false;

    public interface PlaylistChooserListener
    {
        void onPlaylistSelected(int position);
        void onCreateNewPlaylist(DialogInterface dialog);
    }
    public PlaylistChooserDialog(Context context,
            List<String> options)
    {
        super(context,R.style.MyDialog);
        setTitle(R.string.choose_playlist_dialog_title);
        setPositiveButton(R.string.choose_playlist_dialog_ok, new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                if (listener != null)
                    listener.onPlaylistSelected(selectedIndex);
            }
        });
        setNegativeButton(R.string.choose_playlist_dialog_cancel,null);
        setNeutralButton(R.string.choose_playlist_dialog_create_new,
                new DialogInterface.OnClickListener(){
                    @Override public void onClick(DialogInterface dialog,
                            int which)
                    {
                        if(listener != null)
                            listener.onCreateNewPlaylist(dialog);
                    }
                });
        // Item 0 is checked even when the list is empty.
        setSingleChoiceItems(options.toArray(new String[options.size()]),0,
                new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog,
                    int which)
            {
                selectedIndex = which;
            }
        });
        // An empty list is remembered so show can disable OK, since index 0 would name no
        // playlist.
        if(options.size() <= 0)
            emptyList = true;
    }

    @Override public AlertDialog show()
    {
        AlertDialog dialog = super.show();
        // Done after super.show because the dialog's buttons exist only once the dialog has been
        // created.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!emptyList);
        return dialog;
    }

    public void setListener(PlaylistChooserListener listener)
    {
        this.listener = listener;
    }
}
