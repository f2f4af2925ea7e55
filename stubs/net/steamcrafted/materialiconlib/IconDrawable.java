// Part of the stand-in for material-icon-lib (not served): the plain icon drawable the stand-ins
// hand out, a solid shape in the given colour (triangle for play, two bars for pause, a dot otherwise).
package net.steamcrafted.materialiconlib;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class IconDrawable extends Drawable {

    static final int DOT = 0;
    static final int PLAY = 1;
    static final int PAUSE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shape;
    private final int sizePx;

    IconDrawable(int shape, int color, int sizePx) {
        this.shape = shape;
        this.sizePx = sizePx;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width();
        float h = b.height();
        if (shape == PLAY) {
            Path path = new Path();
            path.moveTo(b.left + w * 0.3f, b.top + h * 0.2f);
            path.lineTo(b.left + w * 0.8f, b.top + h * 0.5f);
            path.lineTo(b.left + w * 0.3f, b.top + h * 0.8f);
            path.close();
            canvas.drawPath(path, paint);
        } else if (shape == PAUSE) {
            canvas.drawRect(b.left + w * 0.25f, b.top + h * 0.2f, b.left + w * 0.42f, b.top + h * 0.8f, paint);
            canvas.drawRect(b.left + w * 0.58f, b.top + h * 0.2f, b.left + w * 0.75f, b.top + h * 0.8f, paint);
        } else {
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(w, h) * 0.3f, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
