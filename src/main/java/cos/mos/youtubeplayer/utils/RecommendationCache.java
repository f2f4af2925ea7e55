/*
 * Static store for recommendation data; DataLoader fills it through setData. It also keeps a
 * weakly held Context that starts out as an empty reference rather than null.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class RecommendationCache {
    public static final int ARTIST_RECOMMENDATION_COUNT = 5;
    public static final int GENRE_RECOMMENDATION_COUNT = 5;
    public static final int REMOTE_VIDEO_RECOMMENDATION = 10;

    /**
     * Starts as a WeakReference to null, so contextRef.get() returns null before setContext is
     * called, instead of contextRef itself being null.
     */
    private static WeakReference<Context> contextRef = new WeakReference<>(null);
    private static Map<String, String> genrePlaylists;
    private static Map<String, String> artistPlaylists;
    private static List<String> artists;

    private static String[] nameColumns = new String[] {
            "name"
    };

    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Stores the given map and list references directly; later changes by the caller show up here.
     */
    public static void setData(Map<String, String> artistPlaylists, Map<String, String> genres, List<String> artists) {
        RecommendationCache.artistPlaylists = artistPlaylists;
        genrePlaylists = genres;
        RecommendationCache.artists = artists;
    }
}
