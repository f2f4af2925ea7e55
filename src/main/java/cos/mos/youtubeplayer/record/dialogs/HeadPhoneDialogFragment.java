package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v7.app.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cos.mos.youtubeplayer.R;

public class HeadPhoneDialogFragment extends f {
	HeadPhoneDismissListener listener;

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_head_phone_dialog, container, false);
	}

	@Override
	public void a(Context context) {
		super.a(context);
		if (context instanceof HeadPhoneDismissListener) {
			listener = (HeadPhoneDismissListener) context;
		}
		else if (u() instanceof HeadPhoneDismissListener) {
			listener = (HeadPhoneDismissListener) u();
		}
		else {
			throw new RuntimeException("no listener found");
		}
	}

	@Override
	public Dialog a(Bundle savedInstanceState) {
		return new a_2.a_3(n(), R.style.MyDialog)
			.c(R.layout.fragment_head_phone_dialog)
			.a(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.b();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		listener.onDialogDismissed();
	}

	public interface HeadPhoneDismissListener {
		void onDialogDismissed();
	}
}
