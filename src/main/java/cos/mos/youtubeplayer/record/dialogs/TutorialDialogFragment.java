/*
 * Two-page tutorial shown in an untitled alert: a ViewPager with tab indicators, an OK button that
 * just closes, and a "don't show again" button that notifies a TutorialListener before closing.
 * createTutorialView builds the pager through a theme-wrapped inflater, so pages and tabs share
 * the dialog style.
 */
package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import cos.mos.youtubeplayer.R;

public class TutorialDialogFragment extends DialogFragment {
	private TutorialListener listener;

	private View createTutorialView() {
		// Final because the adapter's anonymous class reuses it to inflate each page.
		final ContextThemeWrapper themedContext = new ContextThemeWrapper(getContext(), R.style.MyDialog);
		View view = LayoutInflater.from(themedContext).inflate(R.layout.fragment_record_tutorial_dialog, null);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.record_tutorial_view_pager);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.record_tutorial_tab_layout);

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View pageView;
				// Position 0 gets page one and every other position gets page two; with a count of
				// 2 that other position is only 1.
				if (position == 0) {
					pageView = LayoutInflater.from(themedContext).inflate(R.layout.tutorial_view_page_one, container, false);
				}
				else {
					pageView = LayoutInflater.from(themedContext).inflate(R.layout.tutorial_view_page_two, container, false);
				}
				// The adapter adds and removes pages itself and returns the page view as its key,
				// which isViewFromObject matches by identity.
				container.addView(pageView);
				return pageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// The page count is fixed, so adding a page needs both a new count and a new
				// branch in instantiateItem.
				return 2;
			}
		});
		// Links tab selection to the pager, giving one tab per adapter page.
		tabLayout.setupWithViewPager(viewPager);
		// Inflating with a null root leaves no layout params, so width is set to fill and height
		// to wrap here.
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.MyDialog)
			.setView(createTutorialView())
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// dismissAllowingStateLoss closes the dialog even when the host's state has
					// already been saved.
					dismissAllowingStateLoss();
				}
			})
			.setNeutralButton(R.string.record_dont_show_again, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The listener is called before dismissing, while the fragment is still
					// attached and onDetach has not yet cleared the reference.
					listener.onDontShowAgain();
					dismissAllowingStateLoss();
				}
			})
			.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof TutorialListener) {
			listener = (TutorialListener) context;
		}
		else if (getParentFragment() != null && getParentFragment() instanceof TutorialListener) {
			listener = (TutorialListener) getParentFragment();
		}
		else {
			throw new RuntimeException(context.toString()
				+ "or parent fragment must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public interface TutorialListener {
		void onDontShowAgain();
	}
}
