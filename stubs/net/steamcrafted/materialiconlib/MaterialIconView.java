// Stand-in for material-icon-lib's MaterialIconView (not served): an ImageView showing a plain
// icon, a solid circle with the icon's name as a word (a bare circle until setIcon, unless the layout
// gives a src); setColor tints the circle.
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
            showIcon(null);
        }
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        showIcon(IconDrawable.word(icon));
    }

    public void setColor(int color) {
        setColorFilter(color);
    }

    private void showIcon(String word) {
        int sizePx = Math.round(24 * getResources().getDisplayMetrics().density);
        setImageDrawable(new IconDrawable(word, Color.WHITE, sizePx));
    }
}
