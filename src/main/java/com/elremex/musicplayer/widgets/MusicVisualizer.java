/*
 * While attached to a window it redraws itself every 150 ms. Each draw picks new random heights,
 * so the bars jump without any audio input. Detaching removes the pending redraw, which ends the
 * loop.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Three jumping bars that mark the row of the song now playing.
 */
public class MusicVisualizer extends View {
    private final Random random = new Random();
    private final Paint paint = new Paint();

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Reposting itself forms the loop that onDetachedFromWindow stops.
            postDelayed(this, 150);
        }
    };

    public MusicVisualizer(Context context) {
        this(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(animator);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into five slots: bars in slots 0, 2 and 4, gaps in 1 and 3.
        float barWidth = getWidth() / 5f;
        for (int i = 0; i < 3; i++) {
            float left = barWidth * (i * 2);
            // The top lies between 0 and 70% of the height, so each bar is between 30% and full
            // height tall.
            float top = getHeight() * (random.nextInt(8) / 10f);
            canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
        }
    }
}
