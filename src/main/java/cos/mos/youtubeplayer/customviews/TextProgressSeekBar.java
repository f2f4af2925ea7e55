/*
 * A seek bar that prints a label under its thumb, showing either the progress number or text from
 * a HintFeeder. Measurement adds the text ascent to the height to make room for the label. onDraw
 * copies the thumb's bounds, shifts them down to find the text baseline, and clamps the label
 * horizontally toward the bar's edges. Whenever the thumb, the progress drawable or the size
 * changes, the progress drawable is also cut to 2 dp tall.
 */
package cos.mos.youtubeplayer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cos.mos.youtubeplayer.R;

public class TextProgressSeekBar extends AppCompatSeekBar {
    /**
     * Positive height in pixels from the baseline to the top of the glyphs; FontMetrics reports
     * the ascent as a negative number.
     */
    private int textAscent;
    private float textSize;
    private int textColor;
    private Paint textPaint;
    Rect progressBounds;
    Rect thumbBounds;
    private Drawable progressDrawable;
    /**
     * When null, the label is the progress value as a decimal number.
     */
    private HintFeeder hintFeeder;

    public TextProgressSeekBar(final Context context) {
        super(context);
        // The defaults are 14sp converted to pixels using the display metrics, and opaque red in
        // ARGB.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
                .getDisplayMetrics());
        textColor = 0xffff0000;
        thumbBounds = new Rect();
        progressBounds = new Rect();
        textPaint = new Paint();
        initPaint();
    }

    public TextProgressSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
                .getDisplayMetrics());
        textColor = 0xffff0000;
        thumbBounds = new Rect();
        progressBounds = new Rect();
        textPaint = new Paint();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable
                .TextProgressSeekBar, 0, 0);
        try {
            // Styleable index 0 is the text color and index 1 is the text size. Each falls back to
            // the default set above when the attribute is absent.
            textColor = a.getColor(0, textColor);
            textSize = a.getDimension(1, textSize);
        } finally {
            a.recycle();
        }
        initPaint();
    }

    private void initPaint() {
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontmetrics = new Paint.FontMetrics();
        textPaint.getFontMetrics(fontmetrics);
        // Example: an ascent of -13.2 becomes 13, because the cast truncates.
        textAscent = (int) -fontmetrics.ascent;
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec,
                                          final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Super's measured sizes are used here rather than the spec sizes. With an EXACTLY height,
        // the spec wins. With AT_MOST, the result is capped at the spec. Only an UNSPECIFIED
        // height grows by the full ascent.
        setMeasuredDimension(
                resolveSizeAndState(widthSize, widthMeasureSpec, 0),
                resolveSizeAndState(heightSize + textAscent, heightMeasureSpec, 0)
        );
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int state = canvas.save();
        // This is the same shift the seek bar applies before drawing its thumb, so the copied
        // thumb bounds line up with the thumb on screen.
        canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
        getThumb().copyBounds(thumbBounds);
        // Example: a 32-pixel-tall thumb with ascent 13 moves down by 45. Its new top is the
        // baseline, so the glyphs fill the band just below the thumb.
        int dy = thumbBounds.height() + textAscent;
        thumbBounds.top += dy;
        thumbBounds.bottom += dy;

        String msg;
        if (hintFeeder == null) {
            msg = Integer.toString(getProgress());
        } else {
            msg = hintFeeder.getHint(this);
        }
        float msg_width = textPaint.measureText(msg);
        // The sum is halved in integer arithmetic, so left 10 and right 41 give 25, not 25.5.
        float center = (thumbBounds.left + thumbBounds.right) / 2;
        // The right edge is clamped first. If the label is wider than the space, the left clamp
        // below overrides it, and the label may run past the right side.
        if (center + msg_width / 2 > getWidth() - getPaddingRight()) {
            center = getWidth() - getPaddingRight() - msg_width / 2;
        }
        if (center - msg_width / 2 < getThumbOffset()) {
            center = (getThumbOffset() + msg_width / 2);
        }
        canvas.drawText(msg, center, thumbBounds.top, textPaint);
        canvas.restoreToCount(state);
    }

    public void setHintFeeder(HintFeeder feeder) {
        hintFeeder = feeder;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        updateProgressBounds();
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(d);
        progressDrawable = d;
        updateProgressBounds();
    }

    private void updateProgressBounds() {
        // The method reads the progressDrawable field rather than the drawable's getter, so
        // setProgressDrawable must have stored it first. Only the bottom edge moves; 2 dp is 2
        // pixels at density 1 and 6 at density 3.
        Rect bounds = new Rect(progressDrawable.getBounds());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources
                ().getDisplayMetrics());
        bounds.bottom = bounds.top + height;
        progressDrawable.setBounds(bounds);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // super.onSizeChanged runs first, so the 2 dp height is applied after the bar has handled
        // the new size.
        updateProgressBounds();
    }

    /**
     * getHint is called on every draw and receives the bar itself, so a label can be built from
     * the bar's current state.
     */
    public static interface HintFeeder {
        String getHint(TextProgressSeekBar bar);

    }
}
