// Part of the stand-in for material-icon-lib (not served): the plain icon drawable the stand-ins
// hand out, a solid circle in the given colour with the icon's name as a short word on it.
package net.steamcrafted.materialiconlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

class IconDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String word;
    private final int sizePx;

    /** word: the icon's name as a short word (PLAY_STATUSBAR gives "Play"), or null for none */
    IconDrawable(String word, int color, int sizePx) {
        this.word = word;
        this.sizePx = sizePx;
        paint.setColor(color);
        textPaint.setColor(Color.luminance(color) > 0.5f ? 0xFF212121 : Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    static String word(Enum<?> icon) {
        String name = icon.name().split("_")[0];
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), size / 2, paint);
        if (word != null) {
            textPaint.setTextSize(size * 0.3f);
            float width = textPaint.measureText(word);
            if (width > size * 0.8f) {
                textPaint.setTextSize(size * 0.3f * size * 0.8f / width);
            }
            float y = b.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(word, b.exactCenterX(), y, textPaint);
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
        textPaint.setAlpha(alpha);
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
