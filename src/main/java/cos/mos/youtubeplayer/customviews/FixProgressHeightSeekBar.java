/*
 * A seek bar that caps the height of its progress drawable at the android:maxHeight value from its
 * attributes, falling back to 48 pixels. The two constructors that take attributes read this value
 * once. After that, every size change trims the drawable's bounds to the smaller of the cap and
 * the height left inside the vertical padding. The one-argument constructor reads nothing, so the
 * 48-pixel default applies.
 */
package cos.mos.youtubeplayer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import cos.mos.youtubeplayer.utils.Logger;

public class FixProgressHeightSeekBar extends AppCompatSeekBar {
    private int progressHeight = 48;

    public FixProgressHeightSeekBar(Context context) {
        super(context);
    }

    public FixProgressHeightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs, 0);
    }

    public FixProgressHeightSeekBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        readStyleAttributes(context, attrs, style);

    }

    private void readStyleAttributes(final Context context, final AttributeSet attrs,
                                     final int style) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.maxHeight}, style, 0);
        // getDimensionPixelSize converts the dimension to whole pixels. When maxHeight is not set,
        // the current value of 48 is kept.
        progressHeight = a.getDimensionPixelSize(0, progressHeight);
        Logger.debug("FixProgressHeightSeekBar", "Height: " + progressHeight);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitProgressHeight(w, h);
    }

    private void fitProgressHeight(final int w, final int h) {
        int height = h - getPaddingTop() - getPaddingBottom();
        final Drawable progressDrawable = getProgressDrawable();
        // Example: with h 100 and padding of 10 at top and bottom, 80 remains, so a cap of 48
        // wins; with h 40, the bar gets 20. Only the bottom edge moves, so the drawable keeps its
        // top, left and right.
        final int minHeight = Math.min(progressHeight, height);
        final Rect rect = new Rect(progressDrawable.getBounds());
        rect.bottom = rect.top + minHeight;
        progressDrawable.setBounds(rect);
    }
}
