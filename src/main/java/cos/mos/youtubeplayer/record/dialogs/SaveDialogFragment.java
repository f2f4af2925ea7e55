/*
 * Asks for a file name: the proposed name from newInstance is placed in the field, OK is disabled
 * while the field is empty, and OK sends the typed text to a SaveListener resolved on attach. The
 * alert inflates its layout from a resource id only when it is shown, so the field is filled in
 * onStart rather than in onCreateDialog. nameInitialized keeps that from repeating on later starts
 * of the same dialog.
 */
package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.utils.Logger;

/**
 * A simple {@link f} subclass. Use the
 * {@link SaveDialogFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class SaveDialogFragment extends DialogFragment {
	public static final String DEFAULT_NAME_KEY = "DEFAULT_NAME";
	private SaveListener listener;
	private String defaultName;
	/**
	 * Kept so that onStart and the text watcher can reach the field and the positive button.
	 */
	private AlertDialog dialog;
	/**
	 * Reset to false each time a new dialog is built, so each new dialog gets the default name
	 * once, while restarts of the same dialog keep the user's edits.
	 */
	private boolean nameInitialized;

	public static SaveDialogFragment newInstance(String proposedName) {
		Bundle bundle = new Bundle();
		SaveDialogFragment dialog = new SaveDialogFragment();
		bundle.putString(DEFAULT_NAME_KEY, proposedName);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required, so instances must come from newInstance.
		defaultName = getArguments().getString(DEFAULT_NAME_KEY);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		nameInitialized = false;
		dialog = new AlertDialog.Builder(getContext(), R.style.MyDialog)
			.setTitle(R.string.save_dialog_title)
			.setView(R.layout.fragment_save_dialog)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog myDialog = (AlertDialog) dialog;
					// The field is looked up on the dialog passed in, because the builder inflated
					// the layout from a resource id and no field holds it.
					EditText filenameText = (EditText) myDialog.findViewById(R.id.save_dialog_filename);
					listener.onNameSaved(filenameText.getText().toString());
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// super.onStart shows the dialog, and showing is what inflates the alert's layout; before
		// that the field cannot be found.
		if (dialog != null && !nameInitialized) {
			nameInitialized = true;
			EditText filenameText = (EditText) dialog.findViewById(R.id.save_dialog_filename);
			Logger.log("SaveDialogFragment", "EditText" + filenameText);
			filenameText.setText(defaultName);
			filenameText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The watcher is added after setText, so the default name does not trigger it
					// and the button follows the field from the first edit on; clearing the last
					// character disables OK and typing one re-enables it.
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
				}
			});
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof SaveListener) {
			listener = (SaveListener) context;
		}
		else if (getParentFragment() instanceof SaveListener) {
			listener = (SaveListener) getParentFragment();
		}
		else {
			throw new RuntimeException(context.toString()
				+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public interface SaveListener {
		void onNameSaved(String name);
	}
}
