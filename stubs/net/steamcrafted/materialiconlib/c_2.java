// Stand-in for material-icon-lib's MaterialDrawableFactory as written obfuscated (c_2; not served):
// an icon value as a plain Drawable, a solid circle with the icon's name as a word.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class c_2 {

    /** icon, size in dp, colour; the last argument is not used by the stand-in */
    public static Drawable a(Context context, b_2.b_3 icon, int sizeDp, int color, int unused) {
        int sizePx = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        IconDrawable drawable = new IconDrawable(IconDrawable.word(icon), color, sizePx);
        drawable.setBounds(0, 0, sizePx, sizePx);
        return drawable;
    }
}
