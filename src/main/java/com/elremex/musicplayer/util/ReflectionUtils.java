package com.elremex.musicplayer.util;

/**
 * Reads static fields by name, for ids of libraries that are not linked at compile time.
 */
public class ReflectionUtils {

    /**
     * The value of the static int field, or def when the class or field cannot be read.
     */
    public static int getStaticInt(String className, String field, int def) {
        try {
            return Class.forName(className).getField(field).getInt(null);
        } catch (Exception e) {
            return def;
        }
    }
}
