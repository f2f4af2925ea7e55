/*
 * Edits lyrics in a themed alert: the text given to newInstance is stored in the arguments, read
 * back in onCreate and placed in the EditText that createDialogView builds. OK sends the field's
 * current text to a LyricListener resolved on attach, while Cancel closes without a callback.
 */
package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cos.mos.youtubeplayer.R;

public class LyricDialogFragment extends DialogFragment {
	private static final String LYRIC_KEY = "LYRIC";
	private LyricListener listener;
	private EditText lyricEditText;
	private ViewGroup dialogView;
	private String lyric;

	public static LyricDialogFragment newInstance(String lyric) {
		LyricDialogFragment dialog = new LyricDialogFragment();
		Bundle args = new Bundle();
		args.putString(LYRIC_KEY, lyric);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.AppTheme_LyricDialog);
		// Arguments are required here, so instances must come from newInstance; a null lyric is
		// allowed and leaves the field empty.
		lyric = getArguments().getString(LYRIC_KEY);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = createDialogView();
		// The view was inflated without a parent, so it gets match-parent layout params explicitly
		// before going to the builder.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		return new AlertDialog.Builder(getContext(), R.style.AppTheme_LyricDialog)
			.setTitle(R.string.edit_lyrics)
			.setView(view)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// lyricEditText is assigned by createDialogView before the builder runs, so it
					// is set whenever this button can be pressed.
					listener.onLyricSaved(lyricEditText.getText().toString());
				}
			})
			.create();
	}

	private View createDialogView() {
		LayoutInflater inflater = LayoutInflater.from(
			new ContextThemeWrapper(getContext(), R.style.AppTheme_LyricDialog));
		dialogView = (ViewGroup) inflater
			.inflate(R.layout.activity_record_lyric_dialog, null);
		lyricEditText = (EditText) dialogView.findViewById(R.id.lyric_dialog_lyrics);
		if (lyric != null) {
			lyricEditText.setText(lyric);
		}
		// Keep the keyboard visible once the lyrics field has focus
		lyricEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// getDialog can still be null while the view is being built, hence the check; once
				// the dialog exists, focusing the field asks its window to keep the soft keyboard
				// shown.
				if (hasFocus) {
					if (getDialog() != null) {
						getDialog().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			}
		});
		return dialogView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof LyricListener) {
			listener = (LyricListener) context;
		}
		else if (getParentFragment() != null && getParentFragment() instanceof LyricListener) {
			listener = (LyricListener) getParentFragment();
		}
		else {
			throw new RuntimeException(context.toString()
				+ "or parent fragment must implement OnFragmentInteractionListener");
		}
	}

	public interface LyricListener {
		void onLyricSaved(String lyric);
	}
}
