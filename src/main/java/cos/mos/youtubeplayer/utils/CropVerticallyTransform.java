package cos.mos.youtubeplayer.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops a video thumbnail to its middle 16:9 band (thumbnails carry black bars above and below).
 */
public class CropVerticallyTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int height = source.getWidth() * 9 / 16;
        if (height <= 0 || height >= source.getHeight()) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source, 0, (source.getHeight() - height) / 2, source.getWidth(), height);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "CropVertically";
    }
}
