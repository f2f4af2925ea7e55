/*
 * Draws a divider drawable below list items, inset from the left and right, and reserves its
 * height below every item but the last. excludePosition marks adapter positions whose divider is
 * not drawn. Their space is still reserved, because getItemOffsets does not consult that set.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cos.mos.youtubeplayer.R;

import java.util.HashSet;
import java.util.Set;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

  private Drawable divider;
  private int leftInset;
  private int rightInset;
  private Set<Integer> hiddenPositions = new HashSet<>();
  private final Context context;

  public SpacingItemDecoration(Context context, int leftInset, int rightInset) {
    this.leftInset = leftInset;
    this.rightInset = rightInset;
    this.context = context;
    divider = android.support.v4.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.common_divider, null);
  }

  public void excludePosition(int position) {
    hiddenPositions.add(position);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    outRect.set(0, 0, 0, 0);
    if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
      // Reserve room for the divider below every item but the last
      outRect.bottom = divider.getIntrinsicHeight();
    }
  }

  @Override
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    int childCount = parent.getChildCount();
    // Stops before the last attached child, so the bottom-most attached item gets no divider
    // drawn.
    for (int i = 0; i < childCount - 1; i++) {
      View child = parent.getChildAt(i);
      if (hiddenPositions.contains(parent.getChildViewHolder(child).getAdapterPosition())) {
        continue;
      }
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // Adding the child's vertical translation keeps the divider with the item while it is moved
      // by an animation.
      final int top = child.getBottom() + params.bottomMargin + Math.round(android.support.v4.view.ViewCompat.getTranslationY(child));
      int bottom=top + divider.getIntrinsicHeight();
      // Only draw dividers that reach below the top padding
      if (bottom > parent.getPaddingTop()) {

        final int right=parent.getWidth() - parent.getPaddingRight() - rightInset;
        final int left=parent.getPaddingLeft() + leftInset;

        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
      }
    }
  }
}
