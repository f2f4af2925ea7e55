/*
 * Sizes image decoding: a square size cap is fixed once in the static block, and every integer
 * sample factor is finally raised until the source, divided by it, fits that cap. resolveSize
 * picks the target, computeSampleSize and computeMaxSampleSize give decode factors, and
 * computeScale gives a float factor that keeps the aspect ratio.
 */
package com.b.a.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeUtils {
    private static final int DEFAULT_MAX_BITMAP_DIMENSION = 2048;
    private static ImageSize maxBitmapSize;

    static {
        int[] arr = new int[1];
        // GL_MAX_TEXTURE_SIZE
        GLES10.glGetIntegerv(3379, arr, 0);
        // The cap is at least 2048 per side, even if the query leaves arr[0] at its initial 0.
        int w = Math.max(arr[0], 2048);
        maxBitmapSize = new ImageSize(w, w);
    }

    public static ImageSize resolveSize(ImageAware imageSizeProvider,
                                        ImageSize imageViewSize) {
        int width = imageSizeProvider.getWidth();
        // Axes fall back separately: a provider of 300x0 with a view of 500x400 gives 300x400.
        if (width <= 0) {
            width = imageViewSize.getWidth();
        }

        int height = imageSizeProvider.getHeight();
        if (height <= 0) {
            height = imageViewSize.getHeight();
        }

        return new ImageSize(width, height);
    }

    public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize,
                                        ViewScaleType viewScaleType, boolean honorScaleBounds) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();

        int scale = 1;
        switch (viewScaleType) {
            case FIT_INSIDE:
                if (honorScaleBounds) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    // Doubles until both halved sides fit: 4000x3000 into 500x500 goes 1, 2, 4.
                    for (; halfWidth / scale > targetWidth || halfHeight / scale > targetHeight; scale *= 2) {
                        //nothing to do
                    }
                } else {
                    // Integer division, so target sides must be non-zero; the same sizes give
                    // max(8, 6) = 8.
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            case CROP:
                if (honorScaleBounds) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    // Stops once either side fits: 4000x3000 into 500x1000 stops at 2, as 750 is
                    // not above 1000.
                    for (; halfWidth / scale > targetWidth && halfHeight / scale > targetHeight; scale *= 2) {
                        //nothing to do
                    }
                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
        }

        // A source smaller than the target gives 0 in the plain branches.
        if (scale < 1) {
            scale = 1;
        }
        // Doubles when honorScaleBounds is set, else steps by one; 8192 wide under a 2048 cap
        // needs 4 either way.
        scale = fitSampleSize(srcWidth, srcHeight, scale, honorScaleBounds);

        return scale;
    }

    private static int fitSampleSize(int srcWidth, int srcHeight, int scale,
                                     boolean powerOf2Scale) {
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();
        int size = scale;

        while (srcWidth / size > maxWidth || srcHeight / size > maxHeight) {
            if (powerOf2Scale) {
                size *= 2;
            } else {
                size++;
            }
        }

        return size;
    }

    public static int computeMaxSampleSize(ImageSize srcSize) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();

        // A 5000x3000 source under a 2048 cap gives ceil(2.44) = 3 and ceil(1.46) = 2, so 3.
        int scale1 = (int) Math.ceil((float) srcWidth / maxWidth);
        int scale2 = (int) Math.ceil((float) srcHeight / maxHeight);

        return Math.max(scale1, scale2);
    }

    public static float computeScale(ImageSize srcSize, ImageSize targetSize,
                                     ViewScaleType viewScaleType, boolean scaleType) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        float scale = (float) srcWidth / targetWidth;
        float scale2 = (float) srcHeight / targetHeight;

        // The deciding side keeps its target and the other follows the source ratio: 1000x500 into
        // 200x200 with FIT_INSIDE has ratios 5 and 2.5, so height becomes 100.
        if (viewScaleType == ViewScaleType.FIT_INSIDE && scale >= scale2
                || viewScaleType == ViewScaleType.CROP && scale < scale2) {
            targetHeight = (int) ((float) srcHeight / scale);
        } else {
            targetWidth = (int) ((float) srcWidth / scale2);
        }

        // With scaleType false only a shrink on both sides counts; with true any change on both
        // sides does, so upscaling is allowed. The example gives 200/1000 = 0.2.
        if ((targetWidth < srcWidth && targetHeight < srcHeight) && !scaleType
                || (targetWidth != srcWidth && targetHeight != srcHeight) && scaleType) {
            scale = (float) targetWidth / srcWidth;
        } else {
            scale = 1.0F;
        }

        return scale;
    }
}
