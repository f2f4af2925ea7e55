// Stand-in for material-icon-lib's MaterialIconView (not served): an ImageView showing a plain
// solid-shape icon (a dot until setIcon, unless the layout gives a src); setColor tints it.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getDrawable() == null) {
            showIcon(IconDrawable.DOT);
        }
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        showIcon(icon.shape);
    }

    public void setColor(int color) {
        setColorFilter(color);
    }

    private void showIcon(int shape) {
        int sizePx = Math.round(24 * getResources().getDisplayMetrics().density);
        setImageDrawable(new IconDrawable(shape, Color.WHITE, sizePx));
    }
}
