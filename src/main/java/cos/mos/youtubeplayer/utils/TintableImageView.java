/*
 * ImageView whose color filter follows a ColorStateList, taken from its TintableImageView style
 * attribute or set in code. It picks the color again for the current drawable state whenever that
 * state changes.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cos.mos.youtubeplayer.R;

public class TintableImageView extends AppCompatImageView {
    /**
     * Null when built with only a Context or when the attribute is absent.
     */
    private ColorStateList tint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTintAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        readTintAttributes(context, attrs, defStyle);
    }

    private void readTintAttributes(Context context,
            AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TintableImageView, defStyleAttr, 0);
        // Index 0 is the first attribute of the styleable; an absent value gives null.
        tint = a.getColorStateList(0);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful lists are applied again here. The color for the current state is used,
        // with 0 when no state matches.
        if (tint != null && tint.isStateful()) {
            applyTint();
        }
    }

    /**
     * colors must not be null, because it is read at once. It is kept so that later state changes
     * use it too.
     */
    public void setColorFilter(ColorStateList colors) {
        tint = colors;
        super
                .setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    private void applyTint() {
        setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }
}
