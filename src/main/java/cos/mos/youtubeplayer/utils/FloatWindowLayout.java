/*
 * Root layout for a floating window that turns a full back-key press into a callback and can take
 * every touch away from its children. setCallback installs the back action, and
 * setConsumeTouchEvent switches interception on or off.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FloatWindowLayout extends FrameLayout {
    private boolean backKeyDown;
    private Runnable backCallback;
    private boolean consumeTouch = false;

    public FloatWindowLayout(Context context) {
        super(context);
    }
    public FloatWindowLayout(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }
    public FloatWindowLayout(Context context,
                             AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The callback runs only on an ACTION_UP that follows a non-repeated ACTION_DOWN seen by
        // this layout, so an up without a matching down is ignored. The event is always passed on
        // to super as well.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
                backKeyDown = true;
            }
            else if(event.getAction() == KeyEvent.ACTION_UP){
                if(backKeyDown && backCallback != null)
                    backCallback.run();
                backKeyDown = false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    void setCallback(Runnable callback) {
        backCallback = callback;
    }

    public void setConsumeTouchEvent(boolean consume){
        consumeTouch = consume;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While set, every touch is intercepted, so children get none and the events go to this
        // layout's own onTouchEvent.
        if(consumeTouch)
            return true;
        return super.onInterceptTouchEvent(ev);
    }
}
