/*
 * Draws inset dividers under rows of a PlaylistAdapter list, choosing the inset by holder type,
 * and reserves vertical space for some of them. getItemOffsets decides which rows get extra bottom
 * room, and onDrawOver paints the playlist_divider drawable just below each qualifying child, on
 * top of the list content.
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

public class PlaylistDividerDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private final Drawable divider;

    public PlaylistDividerDecoration(Context context) {
        this.context = context;
        divider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.playlist_divider, null);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The rect is cleared first because it is reused across rows. Since && binds tighter than
        // ||, recently played rows always get room for the divider, while playlist rows get it
        // unless they are the last adapter item; favorites and the split line get none.
        outRect.set(0, 0, 0, 0);
        if (parent.getChildViewHolder(view) instanceof PlaylistAdapter.RecentlyPlayedViewHolder || parent.getChildViewHolder(view) instanceof PlaylistAdapter.CommonItemViewHolder && parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's bottom edge plus its margin and current
            // translation, so it follows rows during item animations.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            final int right = parent.getWidth() - parent.getPaddingRight();
            // The two fixed count rows use a 16 dp left inset and playlist rows use 68 dp; the
            // split line gets no divider.
            if (parent.getChildViewHolder(child) instanceof PlaylistAdapter.RecentlyPlayedViewHolder || parent.getChildViewHolder(child) instanceof PlaylistAdapter.FavoriteViewHolder) {
                final int left = parent.getPaddingLeft() + AppUtil.dpToPx(16, context);
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            } else if (parent.getChildViewHolder(child) instanceof PlaylistAdapter.CommonItemViewHolder) {
                final int left = parent.getPaddingLeft() + AppUtil.dpToPx(68, context);
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
