package cos.mos.youtubeplayer.utils;

import android.content.Context;

/**
 * Records the app's user events (a group and an item each) to the log; the music part's clicks
 * come here too.
 */
public class AnalyticsTracker {
    private static final String TAG = "Analytics";
    private static boolean enabled;

    public static void initAnalytics(Context context) {
        enabled = true;
    }

    public static void logGroupItem(String group, String item) {
        if (enabled) {
            Logger.log(TAG, group + ": " + item);
        }
    }

    public static void trackClick(String category, String action) {
        logGroupItem(category, action);
    }
}
