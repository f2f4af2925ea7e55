/*
 * Keeps the application context in a static field once init has run and uses it to answer
 * permission checks.
 */
package com.elremex.musicplayer.init;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/** Keeps the application context from start-up and answers permission checks with it. */
public class AppInitializer {
    private static Context context;

    public static void initialize(Application application) {
        init(application);
    }

    public static void init(Context appContext) {
        // The application context is stored rather than the context passed in, so the static field
        // holds no activity.
        context = appContext.getApplicationContext();
    }

    public static boolean hasPermission(String permission) {
        // Returns false until init has run, so any earlier check reports the permission as not
        // granted.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
