/*
 * Draws its image cropped to an oval with a transparent circular hole at the center, then strokes
 * one ring along the view's edge and another around the hole. onDraw renders everything into a
 * cached offscreen bitmap: first the drawable, then the mask from getMask applied with DST_IN,
 * then the two strokes. It then copies that bitmap to the screen. The cache is rebuilt only when
 * it is missing or after invalidate() has set needsRedraw and dropped the cached mask. On Lollipop
 * and later, the view's outline is also an oval, so outline-based shadows and clipping follow the
 * round shape.
 */
package cos.mos.youtubeplayer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;

import cos.mos.youtubeplayer.R;

/**
 * Produces:
 * - Circular Cropping
 * - Outer ring
 * - Inner ring
 */
public class RingImageView extends AppCompatImageView {

    /**
     * Radius in pixels shared by the mask's hole and the inner stroked circle; it is 1 when the
     * attribute is absent.
     */
    private final int centerRadius;
    private final int ringColor;
    private final int innerRingColor;
    private final float ringWidth;
    private final float innerRingWidth;

    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_IN keeps the already drawn image only where the mask has alpha, scaled by that alpha.
     */
    Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Oval for the outer ring, inset by half the ring width because the stroke is centered on the
     * path.
     */
    private RectF ringBounds = new RectF(0, 0, 0, 0);
    private Bitmap outputBitmap;
    private Bitmap maskBitmap;
    /**
     * Set by invalidate() so that the next onDraw recreates the output bitmap instead of reusing
     * it.
     */
    private boolean needsRedraw;

    private static final Matrix identityMatrix = new Matrix();

    public RingImageView(Context context) {
        this(context, null);
    }

    public RingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingImageView, defStyle, 0);

        // The indices are positions in the R.styleable.RingImageView array. Missing values give a
        // radius of 1, color 0 (fully transparent) and zero widths.
        centerRadius = a.getDimensionPixelSize(2, 1);
        ringColor = a.getColor(3, 0);
        innerRingColor = a.getColor(0, 0);
        ringWidth = a.getDimension(4, 0);
        innerRingWidth = a.getDimension(1, 0);
        a.recycle();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                };
                setOutlineProvider(viewOutlineProvider);
            }
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        Log.d("RingImageView", "Invalidate get called Thread:" + Thread.currentThread().getName());
        // Dropping the mask makes getMask rebuild it at the current size the next time a draw
        // needs it.
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        needsRedraw = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 100 by 100 view with ring width 8 gets bounds from 4,4 to 96,96, so the
        // 8-pixel stroke reaches exactly to the view's edge.
        ringBounds = new RectF(ringWidth / 2, ringWidth / 2, w - (ringWidth / 2), h - (ringWidth / 2));
        invalidate();
    }

    @Override
    public ViewOutlineProvider getOutlineProvider() {
        return super.getOutlineProvider();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cc = canvas.save();
        // The offscreen bitmap is reused on later draws and is only replaced, at the current size,
        // when it is missing or marked stale.
        if (outputBitmap == null || needsRedraw) {
            if (outputBitmap != null) {
                outputBitmap.recycle();
            }
            needsRedraw = false;
            Log.d("RingImageView", "Create Bitmap");
            outputBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas drawableCanvas = new Canvas(outputBitmap);

            // Without a drawable, the new bitmap stays fully transparent, so neither the image nor
            // the rings appear.
            if (getDrawable() != null) {
                // super.onDraw paints the drawable, with the image view's own scaling, into the
                // offscreen canvas instead of the screen.
                super.onDraw(drawableCanvas);
                Bitmap mask = getMask();

                bitmapPaint.reset();
                bitmapPaint.setFilterBitmap(false);
                bitmapPaint.setXfermode(maskXfermode);

                if (mask == null) {
                    Log.d("RingImageView", "mask null");
                }

                // The mask is applied before the rings are drawn, so the strokes themselves are
                // not cropped by it.
                drawableCanvas.drawBitmap(mask, 0.0f, 0.0f, bitmapPaint);

                // outer ring
                strokePaint.setColor(ringColor);
                strokePaint.setStrokeWidth(ringWidth);
                drawableCanvas.drawOval(ringBounds, strokePaint);
                strokePaint.setColor(innerRingColor);
                // inner ring
                strokePaint.setStrokeWidth(innerRingWidth);
                // The circle shares the mask hole's center and radius, so its stroke straddles the
                // hole's edge.
                drawableCanvas.drawCircle(getWidth() / 2, getHeight() / 2, centerRadius, strokePaint);
            }
        }

        // The DST_IN mode left over from the mask step is cleared here; otherwise copying to the
        // screen would blend against what is already on the screen canvas.
        bitmapPaint.setXfermode(null);
        if (outputBitmap == null) {
            Log.d("RingImageView", "Bitmap null");
        }
        canvas.drawBitmap(outputBitmap, 0.0f, 0.0f, bitmapPaint);
        canvas.restoreToCount(cc);
    }

    /**
     * Returns the cached mask, or builds one at the view's current size: an opaque oval filling
     * the view, with a transparent circle of centerRadius at the center.
     */
    Bitmap getMask() {
        // check if we have already a bitmap available
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            return maskBitmap;
        }

        int width = getWidth(), height = getHeight();
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        RectF bounds = new RectF(0, 0, width, height);
        canvas.drawOval(bounds, paint);

        // create inner hole
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paint.setColor(Color.TRANSPARENT);

        canvas.drawCircle(width / 2, height / 2, centerRadius, paint);
        return maskBitmap;
    }
}
