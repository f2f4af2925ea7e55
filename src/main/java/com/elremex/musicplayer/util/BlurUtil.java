package com.elremex.musicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A blurred copy of an image for the players' backdrops: shrunk by the radius and drawn scaled
 * up again with filtering.
 */
public class BlurUtil {

    public static Drawable blur(Bitmap bitmap, Context context, int radius) {
        int width = Math.max(1, bitmap.getWidth() / (radius * 2));
        int height = Math.max(1, bitmap.getHeight() / (radius * 2));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        return new BitmapDrawable(context.getResources(), blurred);
    }
}
