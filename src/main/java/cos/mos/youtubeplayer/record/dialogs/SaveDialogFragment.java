package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v7.app.a_2;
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
public class SaveDialogFragment extends f {
	public static final String DEFAULT_NAME_KEY = "DEFAULT_NAME";
	private SaveListener listener;
	private String defaultName;
	private a_2 dialog;

	public static SaveDialogFragment newInstance(String proposedName) {
		Bundle bundle = new Bundle();
		SaveDialogFragment dialog = new SaveDialogFragment();
		bundle.putString(DEFAULT_NAME_KEY, proposedName);
		dialog.g(bundle);
		return dialog;
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		defaultName = k().getString(DEFAULT_NAME_KEY);
	}

	@Override
	public Dialog a(Bundle savedInstanceState) {
		dialog = new a_2.a_3(n(), R.style.MyDialog)
			.a(R.string.save_dialog_title)
			.c(R.layout.fragment_save_dialog)
			.a(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					a_2 myDialog = (a_2) dialog;
					EditText filenameText = (EditText) myDialog.findViewById(R.id.save_dialog_filename);
					listener.onNameSaved(filenameText.getText().toString());
					dialog.dismiss();
				}
			})
			.b(R.string.cancel, null)
			.b();
		return dialog;
	}

	@Override
	public void S_() {
		super.S_();
		if (dialog != null) {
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
					dialog.a(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
				}
			});
		}
	}

	@Override
	public void a(Context context) {
		super.a(context);
		if (context instanceof SaveListener) {
			listener = (SaveListener) context;
		}
		else if (u() instanceof SaveListener) {
			listener = (SaveListener) u();
		}
		else {
			throw new RuntimeException(context.toString()
				+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void V_() {
		super.V_();
		listener = null;
	}

	public interface SaveListener {
		void onNameSaved(String name);
	}
}
