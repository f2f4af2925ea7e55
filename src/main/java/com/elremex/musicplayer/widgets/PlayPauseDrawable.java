/*
 * Draws two filled quadrilaterals whose corners are interpolated by progress. At 0 they meet in
 * the middle as the two halves of a right-pointing triangle; at 1 they are two bars with a gap
 * between them. morphToPlay and morphToPause either set progress at once or animate it over 200 ms
 * from its current value, cancelling any running animation first. Every step invalidates the
 * drawable.
 */
package com.elremex.musicplayer.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A play/pause icon that morphs between the triangle (play) and the two bars (pause).
 */
public class PlayPauseDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path leftPath = new Path();
    private final Path rightPath = new Path();
    /** 0 = play shape, 1 = pause shape. */
    private float progress;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void morphToPause(boolean animate) {
        morphTo(1f, animate);
    }

    public void morphToPlay(boolean animate) {
        morphTo(0f, animate);
    }

    public boolean isPlay() {
        // True only when progress is exactly 0, so it is false whenever the shape is anywhere
        // between play and pause.
        return progress == 0f;
    }

    private void morphTo(float target, boolean animate) {
        // Cancelling first keeps an older animation from overwriting progress after the new target
        // has been set.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        // The animation starts from the current progress, so reversing mid-morph continues from
        // the shape on screen. It still takes 200 ms even when the distance is short.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width(), h = b.height();
        // The icon is a centred square half the size of the smaller side; bounds of 96x64 give a
        // 32px square at (32, 16).
        float size = Math.min(w, h) * 0.5f;
        float left = b.left + (w - size) / 2f, top = b.top + (h - size) / 2f;
        float barWidth = size / 3f;
        // Pause: two bars; play: the same two quads squeezed into a triangle.
        float midTop = top + size / 4f * (1 - progress), midBottom = top + size - size / 4f * (1 - progress);
        // At pause the gap and each bar are all a third of the size, so bar, gap and bar split the
        // square into thirds. At play the gap closes to zero.
        float gap = barWidth * progress;
        float half = size / 2f;
        leftPath.reset();
        leftPath.moveTo(left, top);
        leftPath.lineTo(left + half - gap / 2f, midTop);
        leftPath.lineTo(left + half - gap / 2f, midBottom);
        leftPath.lineTo(left, top + size);
        leftPath.close();
        rightPath.reset();
        rightPath.moveTo(left + half + gap / 2f, midTop);
        // The right piece's outer edge shrinks from full height at pause to one point at
        // mid-height at play, which is the triangle's tip.
        rightPath.lineTo(left + size, top + half - half * progress);
        rightPath.lineTo(left + size, top + half + half * progress);
        rightPath.lineTo(left + half + gap / 2f, midBottom);
        rightPath.close();
        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shape leaves the rest of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
