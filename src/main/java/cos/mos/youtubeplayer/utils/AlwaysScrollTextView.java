/*
 * A text view that acts as permanently focused: isFocused always returns true and a loss of window
 * focus is never passed on. Focus-dependent text effects, such as marquee scrolling, therefore
 * keep running.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

// Always reports itself as focused, so its text keeps scrolling
public class AlwaysScrollTextView extends android.support.v7.widget.AppCompatTextView {
    public AlwaysScrollTextView(Context context) {
        super(context);
    }

    public AlwaysScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Only window focus gains reach the superclass, so the view never learns it became
        // unfocused.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
