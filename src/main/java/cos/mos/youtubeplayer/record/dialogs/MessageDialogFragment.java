/*
 * Confirmation dialog with a title and message supplied through newInstance. OK passes this
 * fragment to a MessageListener so the host can tell which dialog confirmed, while Cancel only
 * closes.
 */
package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cos.mos.youtubeplayer.R;

public class MessageDialogFragment extends DialogFragment {
	private static final String TITLE_KEY = "title";
	private static final String MESSAGE_KEY = "message";
	private String title;
	private String message;
	private MessageListener listener;

	public static MessageDialogFragment newInstance(String title, String message) {
		MessageDialogFragment dialog = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(MESSAGE_KEY, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both fields stay null and are handed to the builder as null.
		if (getArguments() != null) {
			title = getArguments().getString(TITLE_KEY);
			message = getArguments().getString(MESSAGE_KEY);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getContext(), R.style.MyDialog).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the listener set in onAttach; onDetach clears it, so it is valid only while
				// the fragment is attached.
				listener.onConfirm(MessageDialogFragment.this);
			}
		}).setNegativeButton(R.string.cancel, null).create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MessageListener) {
			listener = (MessageListener) context;
		}
		else if (getParentFragment() instanceof MessageListener) {
			listener = (MessageListener) getParentFragment();
		}
		else {
			throw new RuntimeException(context.toString()
				+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference on detach stops the dialog from holding on to its host after it
		// is gone.
		listener = null;
	}

	public interface MessageListener {
		void onConfirm(MessageDialogFragment dialog);
	}
}
