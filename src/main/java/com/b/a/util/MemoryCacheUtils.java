/*
 * Builds memory-cache keys of the form uri_WIDTHxHEIGHT, and a comparator that orders keys by
 * their uri part only.
 */
package com.b.a.util;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Comparator;

public final class MemoryCacheUtils {
    private static final String URI_AND_SIZE_SEPARATOR = "_";
    private static final String WIDTH_AND_HEIGHT_SEPARATOR = "x";

    public static String generateKey(String imageUri, ImageSize targetSize) {
        return new StringBuilder(imageUri)
                .append(URI_AND_SIZE_SEPARATOR).append(targetSize.getWidth())
                .append(WIDTH_AND_HEIGHT_SEPARATOR).append(targetSize.getHeight()).toString();
    }

    public static Comparator<String> createUriComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Cuts at the last underscore, so "a_b_100x200" compares as "a_b"; keys must
                // contain an underscore, as generateKey ensures, or substring throws.
                return s1.substring(0, s1.lastIndexOf(URI_AND_SIZE_SEPARATOR))
                        .compareTo(s2.substring(0, s2.lastIndexOf(URI_AND_SIZE_SEPARATOR)));
            }
        };
    }
}
