/*
 * Static helpers around the YouTube Data API and app-wide HTTP use. The API key is kept as a
 * string resource in transformed form; decodeKey maps each character through a 64-symbol alphabet
 * and reorders it before use. buildYouTubeService creates a client that sends that key, the app's
 * package name and its signature on each request. The code that reads the key or builds the
 * service uses the static application field, so setApplication must be called before either is
 * used. The rest picks thumbnail URLs, gives times in seconds, swaps null for a placeholder
 * string, and lazily shares one OkHttp client with a disk cache.
 */
package cos.mos.youtubeplayer.cache;

import android.app.Application;
import android.content.Context;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.utils.SignatureUtils;

import java.io.IOException;

public class YoutubeApiHelper {

    // Placeholder values for the key decoding tables: character order and per-character offsets.
    private static final int[] indexOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
            22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
            32, 33, 34, 35, 36, 37, 38};
    private static final int[] keyOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Passed to the YouTube builder as the client's application name.
     */
    private static final String APPLICATION_NAME = "Free Music";
    private static final String ANDROID_PACKAGE_HEADER = "X-Android-Package";
    private static final String ANDROID_CERT_HEADER = "X-Android-Cert";
    /**
     * The disk cache limit works out to 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final long OK_HTTP_MAX_SIZE = 5 * 1024 * 1024; // 5mB
    /**
     * Set once through setApplication; read when decoding the key and when adding request headers.
     */
    private static Application application;
    /**
     * Created on the first getHttpClient call and reused after that.
     */
    private static okhttp3.OkHttpClient httpClient;

    /**
     * Maps 'A'-'Z' to 0-25, 'a'-'z' to 26-51, '0'-'9' to 52-61, '_' to 62 and '-' to 63, the
     * URL-safe Base64 alphabet order. For example, 'c' gives 99 - 97 + 26 = 28. Any other
     * character throws DecodeException.
     */
    static int charToIndex(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 65;
        } else if (c >= 'a' && c <= 'z') {
            return c - 97 + 26;
        } else if (c >= '0' && c <= '9') {
            return c - 48 + 52;
        } else if (c == '_') {
            return 62;
        } else if (c == '-') {
            return 63;
        } else {
            throw new DecodeException("Illegal char " + c);
        }
    }

    /**
     * Inverse of charToIndex after reducing the index mod 64, so 92 becomes 28 and yields 'c'. A
     * negative input keeps a negative remainder and throws DecodeException.
     */
    static char indexToChar(int i) {
        i %= 64;
        char c;
        if (i >= 0 && i < 26) {
            c = (char) (i + 65);
        } else if (i >= 26 && i < 52) {
            c = (char) (i - 26 + 97);
        } else if (i >= 52 && i < 62) {
            c = (char) (i - 52 + 48);
        } else if (i == 62) {
            c = '_';
        } else {
            if (i != 63) {
                throw new DecodeException("Illegal index " + i);
            }

            c = '-';
        }

        return c;
    }

    // Shifts each character within the 64-symbol alphabet, then reorders the characters.
    public static String decodeKey(String encoded) {
        char[] tmp = encoded.toCharArray();

        // Each character moves back by its offset. The code adds 64 - offset, so the sum stays
        // non-negative for offsets from 0 to 64 before indexToChar reduces it mod 64. For example,
        // with an offset of 3, 'd' (29) plus 61 is 90, and 90 mod 64 is 26, which gives 'a'.
        for (int i = 0; i < tmp.length; ++i) {
            int diff = 64 - keyOffsets[i];
            tmp[i] = indexToChar(charToIndex(tmp[i]) + diff);
        }

        // The lengths must agree: each input character needs an entry in keyOffsets, and every
        // indexOrder entry must be a valid position in the input. Otherwise an
        // ArrayIndexOutOfBoundsException is thrown.
        char[] kc = new char[tmp.length];
        for (int i = 0; i < indexOrder.length; ++i) {
            kc[i] = tmp[indexOrder[i]];
        }
        return new String(kc);
    }

    /**
     * Needs setApplication to have run first; otherwise application is null and this throws.
     */
    static String getYoutubeKey() {
        return decodeKey(application.getString(R.string.youtube_key));
    }

    static com.google.api.services.youtube.YouTube buildYouTubeService() {
        com.google.api.services.youtube.YouTube.Builder youtubeBuilder = new com.google.api.services.youtube.YouTube.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(),
                com.google.api.client.json.jackson2.JacksonFactory.getDefaultInstance(), null);
        // The key is decoded once, when the service is built, and then attached to every request
        // by the initializer.
        youtubeBuilder.setYouTubeRequestInitializer(new com.google.api.services.youtube.YouTubeRequestInitializer(getYoutubeKey()) {
            @Override
            protected void initializeYouTubeRequest(com.google.api.services.youtube.YouTubeRequest<?> request) throws IOException {
                super.initializeYouTubeRequest(request);

                // Every request carries the app's package name and its signature from
                // SignatureUtils in these two headers.
                String packageName = application.getPackageName();
                request.getRequestHeaders().set(ANDROID_PACKAGE_HEADER, packageName);

                String sig = SignatureUtils.getSignature(application.getPackageManager(), packageName);
                request.getRequestHeaders().set(ANDROID_CERT_HEADER, sig);
            }

        });
        youtubeBuilder.setApplicationName(APPLICATION_NAME);
        // The root URL comes from HostSettings instead of the library default.
        youtubeBuilder.setRootUrl(HostSettings.apiRootUrl());
        return youtubeBuilder.build();
    }

    /**
     * Prefers the smallest size first: default, then medium, high, standard and maxres. Returns
     * null when none is set.
     */
    public static String getBestThumbnail(com.google.api.services.youtube.model.ThumbnailDetails thumbnails) {
        if (thumbnails.getDefault() != null) {
            return thumbnails.getDefault().getUrl();
        } else if (thumbnails.getMedium() != null) {
            return thumbnails.getMedium().getUrl();
        } else if (thumbnails.getHigh() != null) {
            return thumbnails.getHigh().getUrl();
        } else if (thumbnails.getStandard() != null) {
            return thumbnails.getStandard().getUrl();
        } else if (thumbnails.getMaxres() != null) {
            return thumbnails.getMaxres().getUrl();
        }
        return null;
    }

    /**
     * Integer division drops the milliseconds, so 1999 ms gives 1 s.
     */
    public static long currentTimeSeconds() {
        long output = System.currentTimeMillis();
        output /= 1000L;
        return output;
    }

    public static long oneDayAgoSeconds() {
        // 60 * 60 * 24 = 86,400 seconds before the current second.
        return currentTimeSeconds() - 60 * 60 * 24;
    }

    public static class DecodeException extends RuntimeException {
        DecodeException(String s) {
            super(s);
        }
    }

    /**
     * Prefers the larger sizes high, standard and maxres, then falls back to medium and default;
     * returns null when none is set.
     */
    public static String getLargeThumbnail(com.google.api.services.youtube.model.ThumbnailDetails thumbnails) {
        if (thumbnails.getHigh() != null) {
            return thumbnails.getHigh().getUrl();
        } else if (thumbnails.getStandard() != null) {
            return thumbnails.getStandard().getUrl();
        } else if (thumbnails.getMaxres() != null) {
            return thumbnails.getMaxres().getUrl();
        } else if (thumbnails.getMedium() != null) {
            return thumbnails.getMedium().getUrl();
        } else if (thumbnails.getDefault() != null) {
            return thumbnails.getDefault().getUrl();
        }
        return null;
    }

    public static void setApplication(Application application) {
        YoutubeApiHelper.application = application;
    }

    /**
     * value must be non-null, since equals is called on it; only the exact "___" string becomes
     * null.
     */
    public static String nullIfPlaceholder(String value) {
        if (value.equals("___")) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * Together with nullIfPlaceholder, this round-trips null through "___"; a real "___" value
     * also comes back as null.
     */
    public static String nullToPlaceholder(String value) {
        if (value == null) {
            return "___";
        } else {
            return value;
        }
    }

    /**
     * synchronized, so concurrent first calls build a single client. The context is used only on
     * that first call, to place the "okhttp" cache directory under its cache dir.
     */
    public synchronized static okhttp3.OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new okhttp3.OkHttpClient.Builder()
                    .cache(new okhttp3.Cache(
                            new java.io.File(context.getCacheDir(), "okhttp"),
                            OK_HTTP_MAX_SIZE
                    ))
                    .build();
        }

        return httpClient;
    }
}
