/*
 * Draws inset dividers between consecutive video rows of the recent list, using
 * RecentListAdapter's view types to find where a divider belongs. hasDividerBelow is the shared
 * test, so the space reserved in getItemOffsets and the drawing in onDrawOver agree on which rows
 * have a divider.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cos.mos.youtubeplayer.R;

public class RecentDividerDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private final Drawable divider;

    public RecentDividerDecoration(Context context) {
        this.context = context;
        divider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.playlist_divider, null);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        boolean hasDividerBelow = hasDividerBelow(view, parent);
        int position = parent.getChildAdapterPosition(view);
        // HeaderViewHolder also extends ItemViewHolder, so a header followed by a video gets the
        // space as well, although onDrawOver draws nothing under headers.
        if (parent.getChildViewHolder(view) instanceof ItemListAdapter.ItemViewHolder && hasDividerBelow) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    /**
     * True only when the view is not the last item and the next adapter item is a video. With
     * header, video, video, header at positions 0 to 3, rows 0 and 1 qualify but row 2 does not.
     */
    private boolean hasDividerBelow(View view, RecyclerView parent) {
        int nextItemPosition = parent.getChildAdapterPosition(view) + 1;
        return (parent.getAdapter().getItemCount() - 1 > parent.getChildAdapterPosition(view)) && (parent.getAdapter().getItemViewType(nextItemPosition) == RecentListAdapter.VIDEO_TYPE);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            boolean hasDividerBelow = hasDividerBelow(child, parent);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin+ Math.round(ViewCompat.getTranslationY(child));
            // Skips dividers whose top would start below the padded bottom edge of the list.
            if (top > parent.getHeight() - parent.getPaddingBottom()) {
                continue;
            }
            final int bottom = top + divider.getIntrinsicHeight();
            final int right = parent.getWidth() - parent.getPaddingRight();
            if (!(parent.getChildViewHolder(child) instanceof RecentListAdapter.HeaderViewHolder) && hasDividerBelow) {
                // Non-header rows with a video below get the divider with an 80 dp left inset.
                final int left = parent.getPaddingLeft() + AppUtil.dpToPx(80, context);
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
