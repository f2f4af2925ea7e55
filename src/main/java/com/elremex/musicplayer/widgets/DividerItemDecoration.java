/*
 * Takes the theme's listDivider drawable and, for each visible child, sets its bounds just past
 * the child's bottom margin (vertical) or right margin (horizontal), then draws it beneath the
 * items. getItemOffsets reserves the drawable's intrinsic height or width after every item, so a
 * divider does not overlap the next row. The inset moves the divider's start away from the
 * parent's padding, and the map can replace the inset for a given view type. If the theme has no
 * listDivider, nothing is drawn or reserved.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * A list divider drawn under each row (vertical lists) or beside it (horizontal lists), indented
 * by an inset; a map from view type to inset overrides the inset for rows of that type.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Drawable divider;
    private final int orientation;
    private final int inset;
    private final HashMap<Integer, Integer> insetByViewType;

    public DividerItemDecoration(Context context, int orientation, int inset, int insetSide) {
        // The empty map means every row gets the plain inset.
        this(context, orientation, inset, insetSide, new HashMap<Integer, Integer>());
    }

    public DividerItemDecoration(Context context, int orientation, int inset, int insetSide,
                                 HashMap<Integer, Integer> insetByViewType) {
        // The drawable comes from the context's theme, and the TypedArray is recycled as soon as
        // it has been read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.inset = inset;
        this.insetByViewType = insetByViewType;
    }

    private int insetFor(RecyclerView parent, View child) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        // A child not attached to this RecyclerView yields no holder; in that case, or when its
        // view type has no entry, the plain inset is used. For example, with inset 72 and map {2:
        // 0}, rows of type 2 get a full-width divider.
        Integer override = holder == null ? null : insetByViewType.get(holder.getItemViewType());
        return override != null ? override : inset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Only VERTICAL chooses the divider under the row; any other value, HORIZONTAL
            // included, draws it beside the row.
            if (orientation == VERTICAL) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + insetFor(parent, child), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + insetFor(parent, child),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
