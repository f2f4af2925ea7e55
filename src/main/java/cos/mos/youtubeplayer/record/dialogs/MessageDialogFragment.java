package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v7.app.a_2;

import cos.mos.youtubeplayer.R;

public class MessageDialogFragment extends f {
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
		dialog.g(args);
		return dialog;
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		if (k() != null) {
			title = k().getString(TITLE_KEY);
			message = k().getString(MESSAGE_KEY);
		}
	}

	@Override
	public Dialog a(Bundle savedInstanceState) {
		return new a_2.a_3(n(), R.style.MyDialog).a(title).b(message).a(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onConfirm(MessageDialogFragment.this);
			}
		}).b(R.string.cancel, null).b();
	}

	@Override
	public void a(Context context) {
		super.a(context);
		if (context instanceof MessageListener) {
			listener = (MessageListener) context;
		}
		else if (u() instanceof MessageListener) {
			listener = (MessageListener) u();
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

	public interface MessageListener {
		void onConfirm(MessageDialogFragment dialog);
	}
}
