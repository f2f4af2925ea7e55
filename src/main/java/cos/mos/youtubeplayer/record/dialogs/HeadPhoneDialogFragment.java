/*
 * Shows a themed alert with a headphone layout and a single OK button, and reports each dismissal
 * to a HeadPhoneDismissListener taken from the host activity or the parent fragment.
 */
package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cos.mos.youtubeplayer.R;

public class HeadPhoneDialogFragment extends DialogFragment {
	HeadPhoneDismissListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_head_phone_dialog, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The activity takes precedence over the parent fragment; with neither implementing the
		// interface, attaching fails.
		if (context instanceof HeadPhoneDismissListener) {
			listener = (HeadPhoneDismissListener) context;
		}
		else if (getParentFragment() instanceof HeadPhoneDismissListener) {
			listener = (HeadPhoneDismissListener) getParentFragment();
		}
		else {
			throw new RuntimeException("no listener found");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getContext(), R.style.MyDialog)
			.setView(R.layout.fragment_head_phone_dialog)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs whenever the dialog closes, whether through OK or otherwise, so the listener hears
		// of every close and not only of confirmation.
		listener.onDialogDismissed();
	}

	public interface HeadPhoneDismissListener {
		void onDialogDismissed();
	}
}
