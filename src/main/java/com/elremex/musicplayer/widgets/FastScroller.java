/*
 * Places a thin grey handle and a hidden bubble at the end edge of a frame laid over a list. When
 * the list scrolls, the handle moves to the list's scroll fraction unless it is being dragged. A
 * drag in the strip at the right edge sets the handle from the touch's vertical fraction and
 * scrolls the list to the item at that same fraction. The bubble shows only during a drag and gets
 * a label when the adapter is a SectionProvider. setRecyclerView must be called first, before the
 * handle follows or drives any list.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A scroll handle beside a RecyclerView. Dragging it scrolls the list to the same proportion, and
 * the bubble shows the section of that position when the adapter is a SectionProvider.
 */
public class FastScroller extends FrameLayout {
    private RecyclerView recyclerView;
    private final View handle;
    private final TextView bubble;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // While the handle is selected it follows the finger, and skipping list-driven updates
            // stops the two positions from fighting.
            if (!handle.isSelected()) {
                int offset = rv.computeVerticalScrollOffset();
                // The range is the total scroll height minus the visible height; offset 500 of
                // range 2000 puts the handle a quarter of the way down. A list that fits on screen
                // has range 0, which pins the handle at the top.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setHandlePosition(range <= 0 ? 0f : (float) offset / range);
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        addView(handle, new LayoutParams((int) (6 * density), (int) (48 * density), Gravity.END));
        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(Color.DKGRAY);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaching from the previous list stops an old list from still moving the handle.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches in a strip four handle widths wide at the right edge start a drag,
                // e.g. the last 24dp for a 6dp handle. Elsewhere it returns false, so the touch
                // goes to the views below.
                if (event.getX() < getWidth() - handle.getWidth() * 4) {
                    return false;
                }
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
            // Down has no break, so it also runs the move step and the first touch already
            // scrolls.
            case MotionEvent.ACTION_MOVE:
                float proportion = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                setHandlePosition(proportion);
                scrollTo(proportion);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollTo(float proportion) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        // Picks the item at the fraction, clamped to the list's bounds: 0.5 of 40 items gives
        // position 20, and 1.0 gives 39. For an empty adapter count - 1 is -1, and the outer max
        // yields 0.
        int position = Math.max(0, Math.min(count - 1, (int) (proportion * count)));
        // A LinearLayoutManager puts the item at the top edge; other layout managers only bring it
        // into view.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (recyclerView.getAdapter() instanceof SectionProvider && position >= 0) {
            bubble.setText(((SectionProvider) recyclerView.getAdapter()).getSectionName(position));
        }
    }

    private void setHandlePosition(float proportion) {
        // The handle travels over the frame height minus its own height, so 1.0 puts its bottom on
        // the frame's bottom. The bubble sits just above the handle, never above the frame's top,
        // with its right edge two handle widths from the frame's right side.
        float y = (getHeight() - handle.getHeight()) * proportion;
        handle.setY(y);
        bubble.setY(Math.max(0, y - bubble.getHeight()));
        bubble.setX(getWidth() - handle.getWidth() * 2 - bubble.getWidth());
    }
}
