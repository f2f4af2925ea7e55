package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v7.app.a_2;
import android.support.v7.view.d_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cos.mos.youtubeplayer.R;

public class LyricDialogFragment extends f {
	private static final String LYRIC_KEY = "LYRIC";
	private LyricListener listener;
	private EditText lyricEditText;
	private ViewGroup dialogView;
	private String lyric;

	public static LyricDialogFragment newInstance(String lyric) {
		LyricDialogFragment dialog = new LyricDialogFragment();
		Bundle args = new Bundle();
		args.putString(LYRIC_KEY, lyric);
		dialog.g(args);
		return dialog;
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		a(0, R.style.AppTheme_LyricDialog);
		lyric = k().getString(LYRIC_KEY);
	}

	@Override
	public void C() {
		super.C();
	}

	@Override
	public Dialog a(Bundle savedInstanceState) {
		View view = createDialogView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		return new a_2.a_3(n(), R.style.AppTheme_LyricDialog)
			.a(R.string.edit_lyrics)
			.b(view)
			.b(R.string.cancel, null)
			.a(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onLyricSaved(lyricEditText.getText().toString());
				}
			})
			.b();
	}

	private View createDialogView() {
		LayoutInflater inflater = LayoutInflater.from(
			new d_2(n(), R.style.AppTheme_LyricDialog));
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
				if (hasFocus) {
					if (d() != null) {
						d().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			}
		});
		return dialogView;
	}

	@Override
	public void a(Context context) {
		super.a(context);
		if (context instanceof LyricListener) {
			listener = (LyricListener) context;
		}
		else if (u() != null && u() instanceof LyricListener) {
			listener = (LyricListener) u();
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
