/*
 * Shows the settings screen from an XML preference resource. On devices below Lollipop it removes
 * the day/night preference. Clicks go first to the hosting PrefActivity and reach the default
 * handling only if that activity declines them. A private item decoration attached to the
 * preference list adds a gap above each category after the first and draws a divider at that
 * category's top edge.
 */
package cos.mos.youtubeplayer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cos.mos.youtubeplayer.utils.AppUtil;

public class SettingsFragment extends PreferenceFragmentCompat {

    private RecyclerView recyclerView;

    public SettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.preference, rootKey);

        // Only the preference keyed by preference_key_daynight_mode is looked up; it is removed
        // from the normal-settings category when the platform is older than API 21.
        Preference notificationPref = findPreference(getString(R.string.preference_key_daynight_mode));
        PreferenceCategory normalPrefGroup = (PreferenceCategory) findPreference(getString(R.string.preference_category_normal_setting));


        // The null check on notificationPref covers an XML that lacks this key; removal is skipped
        // then.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && notificationPref != null) {
            normalPrefGroup.removePreference(notificationPref);

        }

    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The decoration is added once here, when the list is created, so every layout pass of
        // this list applies the category spacing and dividers.
        recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        recyclerView.addItemDecoration(new CategoryDividerDecoration());
        return recyclerView;
    }


    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Expects to be hosted by a PrefActivity, which gets the first chance at every click;
        // returning true marks the click as handled and skips the default handling.
        final PrefActivity prefActivity = (PrefActivity) getActivity();
        if (prefActivity != null && prefActivity.handlePreferenceClick(preference)) {
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }


    /**
     * Offsets and dividers are keyed on the adapter position, so the first category (position 0)
     * gets neither, and each later category gets both.
     */
    private class CategoryDividerDecoration extends RecyclerView.ItemDecoration {
        private final Drawable dividerDrawable;
        public static final int CATEGORY_TOP_PADDING = 8;

        CategoryDividerDecoration() {
            dividerDrawable = ContextCompat.getDrawable(SettingsFragment.this.getContext(), R.drawable.common_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The gap is the pixel value AppUtil.dpToPx gives for CATEGORY_TOP_PADDING (8) in the
            // parent's context, worked out again on each call.
            final int verticalPadding = AppUtil.dpToPx(CATEGORY_TOP_PADDING, parent.getContext());

            final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            final Preference preference = ((android.support.v7.preference.PreferenceGroupAdapter) parent.getAdapter())
                    .getItem(viewHolder.getAdapterPosition());

            if (preference instanceof PreferenceCategory) {
                if (viewHolder.getAdapterPosition() != 0) {
                    // Added to whatever top offset super produced, so the category moves down and
                    // the gap opens above it.
                    outRect.top += verticalPadding;
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int verticalPadding = AppUtil.dpToPx(CATEGORY_TOP_PADDING, parent.getContext());
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                Preference preference = ((android.support.v7.preference.PreferenceGroupAdapter) parent.getAdapter())
                        .getItem(viewHolder.getAdapterPosition());

                if (viewHolder.getAdapterPosition() != 0 && preference instanceof PreferenceCategory) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                            .getLayoutParams();
                    // The divider starts at the view's top, less any top margin, plus its rounded
                    // vertical translation so it follows the item while it animates; e.g. top 120,
                    // margin 0, translation 0.4 gives 120, and a 2 px drawable makes bottom 122.
                    int top = view.getTop() - params.topMargin + Math.round(ViewCompat.getTranslationY(view));
                    int bottom = top + dividerDrawable.getIntrinsicHeight();
                    // The divider spans the width inside both paddings; e.g. a 1080 px parent with
                    // no padding and a view with 48 px side padding gives left 48 and right 1032.
                    int right = parent.getWidth() - view.getPaddingRight() - parent.getPaddingRight();
                    int left = parent.getPaddingLeft() + view.getPaddingLeft();

                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(c);
                }
            }
        }
    }
}
