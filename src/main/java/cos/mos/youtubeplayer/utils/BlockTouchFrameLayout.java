/*
 * A FrameLayout that can be switched to swallow touches meant for its children. While enabled,
 * every touch is intercepted, so children receive none and the layout handles it itself.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BlockTouchFrameLayout extends FrameLayout {
    private boolean consumeTouchEvents;

    public BlockTouchFrameLayout(Context context) {
        super(context);
    }

    public BlockTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies from the next intercept check. The default, false, keeps normal FrameLayout
     * dispatch.
     */
    public void setConsumeTouchEvent(boolean consume) {
        this.consumeTouchEvents = consume;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (consumeTouchEvents) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
