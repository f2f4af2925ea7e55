/*
 * An image view that makes itself square after normal measurement, using the measured height for
 * both sides, so whatever width the parent allowed is discarded.
 */
package cos.mos.youtubeplayer.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RatioImageView extends AppCompatImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both dimensions come from the measured height. For example, a 300 by 200 measurement
        // becomes 200 by 200.
        final int width = getMeasuredHeight();
        final int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }
}
