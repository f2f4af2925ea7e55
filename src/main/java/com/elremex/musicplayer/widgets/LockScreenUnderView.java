/*
 * Tracks a horizontal drag from where the finger went down. While moving, it shifts the move view
 * right by the distance and never left. On release it sends MSG_LAUNCH_HOME to the main handler if
 * the drag passed half the screen width; otherwise it animates the view back to 0 over 200 ms. The
 * move view, handler and screen width must be set first, because with width 0 any rightward
 * release sends the message.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The area under the lock-screen player: sliding it to the right moves the given view along, and
 * a slide past half the screen width tells the activity's handler to unlock (message 1000).
 */
public class LockScreenUnderView extends FrameLayout {
    public static final int MSG_LAUNCH_HOME = 1000;

    private View moveView;
    private Handler mainHandler;
    private int screenWidth;
    private float downX;

    public LockScreenUnderView(Context context) {
        super(context);
    }

    public LockScreenUnderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoveView(View moveView) {
        this.moveView = moveView;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void setScreenSize(int width, int height) {
        // Only the width is kept; the height argument is ignored.
        this.screenWidth = width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed before the switch, so on ACTION_DOWN it still measures from the previous
        // gesture's start, but down does not use it.
        float dx = event.getX() - downX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moveView != null) {
                    moveView.setTranslationX(Math.max(0, dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Integer halving: with width 1080 the drag must go more than 540 px to the right.
                if (dx > screenWidth / 2 && mainHandler != null) {
                    mainHandler.sendEmptyMessage(MSG_LAUNCH_HOME);
                } else if (moveView != null) {
                    moveView.animate().translationX(0).setDuration(200).start();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
