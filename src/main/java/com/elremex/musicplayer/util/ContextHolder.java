package com.elremex.musicplayer.util;

import android.content.Context;

/** Holds the process's base context for code that has none at hand. */
public class ContextHolder {
    private static Context context;

    public static void init(Context base) {
        context = base;
    }

    public static Context getContext() {
        return context;
    }
}
