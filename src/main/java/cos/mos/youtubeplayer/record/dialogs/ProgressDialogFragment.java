/*
 * Non-cancelable, untitled dialog holding a progress bar and a text label, which the host updates
 * by calling setProgress.
 */
package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cos.mos.youtubeplayer.R;

public class ProgressDialogFragment extends AppCompatDialogFragment {
	private ProgressBar progressBar;
	private TextView progressText;

	public ProgressDialogFragment() {
		// Set in the constructor so the back key and outside taps cannot close it; only the host
		// can dismiss it.
		setCancelable(false);
		// style 1: no title
		setStyle(1, R.style.MyDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_record_progress_dialog, container, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressBar = ((ProgressBar) view.findViewById(R.id.record_progress_dialog_progress));
		progressText = ((TextView) view.findViewById(R.id.record_progress_dialog_text));
	}

	/**
	 * Calls made before onViewCreated are dropped, not queued, because progressBar is still null
	 * then. The label is formatted from the same value, so 40 passes 40 to the hint string.
	 */
	public void setProgress(int progress) {
		if (progressBar == null) {
			return;
		}
		progressBar.setProgress(progress);
		progressText.setText(getString(R.string.record_progress_dialog_progress_hint, progress));
	}


}
