/*
 * Bottom sheet offering three ways out of a recording preview, rerecord, discard or cancel, each
 * reported as an ExitAction to an ExitListener resolved on attach. A button click reports its
 * action and then dismisses the sheet. Closing the sheet with back or an outside tap reports
 * CANCEL through onCancel.
 */
package cos.mos.youtubeplayer.record.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cos.mos.youtubeplayer.R;

public class RecordPreviewExitDialogFragment extends BottomSheetDialogFragment {
	private ExitListener listener;

	private View rerecordButton;
	private View discardButton;
	private View cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.MyDialog_BottomSheet);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
				  ViewGroup container, Bundle savedInstanceState) {
		return inflater
			.inflate(R.layout.fragment_record_preview_exit_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding must come first because setupClickListeners dereferences the three button
		// fields.
		bindViews(view);
		setupClickListeners();
	}

	private void setupClickListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == rerecordButton) {
					listener.onExitChoice(ExitAction.RERECORD);
				}
				if (view == discardButton) {
					listener.onExitChoice(ExitAction.DISCARD);
				}
				if (view == cancelButton) {
					listener.onExitChoice(ExitAction.CANCEL);
				}
				// dismissAllowingStateLoss closes the sheet even after the host has saved its
				// state. A plain dismiss does not go through onCancel, so each click reports
				// exactly one action.
				dismissAllowingStateLoss();
			}
		};
		rerecordButton.setOnClickListener(onClickListener);
		discardButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
	}

	private void bindViews(View view) {
		rerecordButton = view.findViewById(R.id.fragment_record_preview_exit_rerecord);
		discardButton = view.findViewById(R.id.fragment_record_preview_exit_discard);
		cancelButton = view.findViewById(R.id.fragment_record_preview_exit_cancel);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Fires when the user backs out or taps outside, giving the listener the same CANCEL as
		// the cancel button.
		listener.onExitChoice(ExitAction.CANCEL);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ExitListener) {
			listener = (ExitListener) context;
		}
		else if (getParentFragment() instanceof ExitListener) {
			listener = (ExitListener) getParentFragment();
		}
		else {
			// String.valueOf prints a missing parent fragment as "null" instead of throwing while
			// building the message.
			throw new RuntimeException(context.toString() + " or " + String.valueOf(getParentFragment())
				+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, so the click handlers and onCancel may use it only while the sheet is
		// attached.
		listener = null;
	}

	public enum ExitAction {
		RERECORD, DISCARD, CANCEL
	}

	public interface ExitListener {
		void onExitChoice(ExitAction action);
	}
}
