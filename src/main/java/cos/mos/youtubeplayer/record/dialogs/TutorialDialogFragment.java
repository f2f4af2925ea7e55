package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.f;
import android.support.v4.view.ViewPager;
import android.support.v4.view.q;
import android.support.v7.app.a_2;
import android.support.v7.view.d_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import cos.mos.youtubeplayer.R;

public class TutorialDialogFragment extends f {
	private TutorialListener listener;

	private View createTutorialView() {
		final d_2 themedContext = new d_2(n(), R.style.MyDialog);
		View view = LayoutInflater.from(themedContext).inflate(R.layout.fragment_record_tutorial_dialog, null);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.record_tutorial_view_pager);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.record_tutorial_tab_layout);

		viewPager.setAdapter(new q() {
			@Override
			public Object a(ViewGroup container, int position) {
				View pageView;
				if (position == 0) {
					pageView = LayoutInflater.from(themedContext).inflate(R.layout.tutorial_view_page_one, container, false);
				}
				else {
					pageView = LayoutInflater.from(themedContext).inflate(R.layout.tutorial_view_page_two, container, false);
				}
				container.addView(pageView);
				return pageView;
			}

			@Override
			public void a(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean a(View view, Object object) {
				return view == object;
			}

			@Override
			public int b() {
				return 2;
			}
		});
		tabLayout.setupWithViewPager(viewPager);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public Dialog a(Bundle savedInstanceState) {
		a_2 dialog = new a_2.a_3(n(), R.style.MyDialog)
			.b(createTutorialView())
			.a(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					c();
				}
			})
			.c(R.string.record_dont_show_again, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onDontShowAgain();
					c();
				}
			})
			.b();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void a(Context context) {
		super.a(context);
		if (context instanceof TutorialListener) {
			listener = (TutorialListener) context;
		}
		else if (u() != null && u() instanceof TutorialListener) {
			listener = (TutorialListener) u();
		}
		else {
			throw new RuntimeException(context.toString()
				+ "or parent fragment must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void V_() {
		super.V_();
		listener = null;
	}

	public interface TutorialListener {
		void onDontShowAgain();
	}
}
