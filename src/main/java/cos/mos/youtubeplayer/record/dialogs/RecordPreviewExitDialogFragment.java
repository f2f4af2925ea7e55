package cos.mos.youtubeplayer.record.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.b_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cos.mos.youtubeplayer.R;

public class RecordPreviewExitDialogFragment extends b_2 {
	private ExitListener listener;

	private View rerecordButton;
	private View discardButton;
	private View cancelButton;

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		a(0, R.style.MyDialog_BottomSheet);
	}

	@Override
	public View a(LayoutInflater inflater,
				  ViewGroup container, Bundle savedInstanceState) {
		return inflater
			.inflate(R.layout.fragment_record_preview_exit_dialog, container, false);
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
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
				c();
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
		listener.onExitChoice(ExitAction.CANCEL);
	}

	@Override
	public void a(Context context) {
		super.a(context);
		if (context instanceof ExitListener) {
			listener = (ExitListener) context;
		}
		else if (u() instanceof ExitListener) {
			listener = (ExitListener) u();
		}
		else {
			throw new RuntimeException(context.toString() + " or " + String.valueOf(u())
				+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void V_() {
		super.V_();
		listener = null;
	}

	public enum ExitAction {
		RERECORD, DISCARD, CANCEL
	}

	public interface ExitListener {
		void onExitChoice(ExitAction action);
	}
}
