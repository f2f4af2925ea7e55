/*
 * SearchView that keeps every touch event for itself instead of passing it to its child views, and
 * ignores any touch delegate it is given.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;

public class MySearchView extends SearchView {

    public MySearchView(Context context) {
        super(context);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Returning true for every event sends the rest of each gesture to this view's own
     * onTouchEvent.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * The empty body discards the delegate, so no touch area is forwarded to another view.
     */
    @Override public void setTouchDelegate(TouchDelegate delegate)
    {

    }
}
