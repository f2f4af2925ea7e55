/*
 * Lets the user drag a view that was added through a WindowManager, and treats a touch that never
 * dragged as a click. ACTION_DOWN records the raw pointer position, the window's x and y, and the
 * time. ACTION_MOVE then shifts the window by the pointer's travel, and ACTION_UP runs onClick or
 * clears the drag state.
 */
package cos.mos.youtubeplayer.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class DragTouchListener implements View.OnTouchListener {
    /**
     * Milliseconds after ACTION_DOWN during which ACTION_MOVE events are ignored, so small jitter
     * in a quick tap still counts as a click.
     */
    private static final long THRESHOLD = 100;

    private WindowManager windowManager;
    private View view;
    private boolean touching = false;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private long downTime;
    /**
     * Set by the first move past THRESHOLD and cleared on ACTION_DOWN and ACTION_UP, so it decides between
     * click and drag for the current gesture.
     */
    private boolean moved = false;
    private final Runnable onClick;

    DragTouchListener(WindowManager windowManager, View view, Runnable onClick) {
        this.windowManager = windowManager;
        this.view = view;
        this.onClick = onClick;
    }

    @Override
    public boolean onTouch(View v, MotionEvent detail) {
        if(detail.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because the view itself moves; view-relative
            // coordinates would shift with every layout update.
            downX = detail.getRawX();
            downY = detail.getRawY();

            WindowManager.LayoutParams param = (WindowManager.LayoutParams) view.getLayoutParams();
            startX = param.x;
            startY = param.y;
            downTime = System.currentTimeMillis();
            touching = true;
            moved = false;
        }

        if(detail.getAction() == MotionEvent.ACTION_MOVE && touching) {
            long now = System.currentTimeMillis();
            // Example: a move at 80 ms after down is ignored, and one at 150 ms with the pointer
            // 30 px right puts the window at startX + 30.
            if(now - downTime > THRESHOLD) {
                moved = true;
                float xDiff = detail.getRawX() - downX;
                float yDiff = detail.getRawY() - downY;
                WindowManager.LayoutParams param = (WindowManager.LayoutParams) view.getLayoutParams();
                param.x = startX + (int) xDiff;
                param.y = startY + (int) yDiff;
                windowManager.updateViewLayout(view, param);
            }
        }

        if(detail.getAction() == MotionEvent.ACTION_UP) {
            if(!moved) {
                if(onClick !=null) {
                    onClick.run();
                }
            } else {
                // After a drag, any pending long press is cancelled so releasing the drag does not
                // trigger it.
                v.cancelLongPress();
                moved = false;
            }
            touching = false;
        }

        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener after
        // ACTION_DOWN.
        return true;
    }
}
