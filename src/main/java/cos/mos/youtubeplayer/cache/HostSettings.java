package cos.mos.youtubeplayer.cache;

import com.google.api.services.youtube.YouTube;

/**
 * Where the app's remote calls go: the Data API root URL and the content host's origin. Each is a
 * System property; unset, the code's own values stay in force.
 */
public class HostSettings {
    public static final String API_ROOT_KEY = "youtubeplayer.apiRootUrl";
    public static final String CONTENT_ORIGIN_KEY = "youtubeplayer.contentOrigin";

    /** The Data API root URL (ends with "/"); the library's own root when unset. */
    public static String apiRootUrl() {
        return System.getProperty(API_ROOT_KEY, YouTube.DEFAULT_ROOT_URL);
    }

    /** url with its scheme and host replaced by the content origin setting, e.g. http://127.0.0.1:8080; url itself when unset. */
    public static String content(String url) {
        String origin = System.getProperty(CONTENT_ORIGIN_KEY);
        if (origin == null) {
            return url;
        }
        return origin + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }
}
