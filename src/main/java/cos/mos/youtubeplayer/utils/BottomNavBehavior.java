/*
 * Slides the attached view off the bottom edge as content scrolls down, by making its bottom
 * margin negative, and brings it back as content scrolls up. Every nested scroll is accepted. The
 * margin is clamped between minus the view's height and zero, so the view moves at most its own
 * height.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * This behavior moves the bottom navigation along with the nested scrolling
 * of the content.
 */
public class BottomNavBehavior extends CoordinatorLayout.Behavior {
    private final Context context;
    private int hideOffset = 2;

    public BottomNavBehavior(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final View child, final View target, final int dxConsumed, int dyConsumed, final int dxUnconsumed, final int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Consumed and unconsumed vertical distance both move the view. For example, with margin 0
        // and height 56, a 20px downward scroll gives -20, and further scrolling stops at -56,
        // where the view is fully hidden.
        params.bottomMargin = params.bottomMargin - (dyConsumed + dyUnconsumed);
        if (params.bottomMargin < -child.getHeight()) {
            params.bottomMargin = -child.getHeight();
        }
        // Keeps the view from rising above its resting position when scrolling back up.
        if (params.bottomMargin > 0) {
            params.bottomMargin = 0;
        }
        // Only dependant on vertical
        child.setLayoutParams(params);
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout coordinatorLayout, final View child, final View dependency) {
        return super.layoutDependsOn(coordinatorLayout, child, dependency);
    }

    @Override // accepts every nested scroll
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final View child, final View directTargetChild, final View target, final int nestedScrollAxes) {
        return true;
    }
}
