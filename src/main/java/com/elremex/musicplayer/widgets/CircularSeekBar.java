/*
 * Draws a grey full ring with a coloured arc over it that starts at twelve o'clock and sweeps
 * progress/max of 360 degrees. A touch is turned into an angle measured clockwise from the top and
 * scaled to 0..max. Down reports start of tracking and then sets progress, move sets it, and up or
 * cancel reports the stop. Every progress change, from code or from touch, is clamped and passed
 * to the listener with a fromUser flag before a redraw.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: the arc from the top, clockwise, shows progress out of max (minutes for the
 * sleep timer); touching or dragging on the ring sets it.
 */
public class CircularSeekBar extends View {
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 120;
    private int progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 8dp in pixels, e.g. 16px at density 2. Both paints share it, so the arc
        // lies exactly over the ring.
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0xFF, 0x40, 0x81));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamped to 0..max, e.g. 130 with max 120 becomes 120. The listener is called even when
        // the value is unchanged.
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by a full stroke width keeps the half of the stroke that lies outside the oval
        // inside the view's bounds.
        float inset = ringPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // A start of -90 places the arc's start at the top. For example, progress 30 of 120 sweeps
        // 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // atan2(dx, -dy) measures the angle clockwise from straight up around the centre. A touch
        // right of centre gives 90, one below gives 180, and one to the left gives -90.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                getHeight() / 2f - event.getY()));
        // Angles on the left half come out negative and become 270..360, so one full turn maps
        // onto 0..360.
        if (angle < 0) {
            angle += 360;
        }
        // Scaled to max and rounded: 90 degrees with max 120 gives 30, and 360 gives max.
        int value = (int) Math.round(angle / 360 * max);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
