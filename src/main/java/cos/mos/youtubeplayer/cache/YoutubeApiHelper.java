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

    private static final String APPLICATION_NAME = "Free Music";
    private static final String ANDROID_PACKAGE_HEADER = "X-Android-Package";
    private static final String ANDROID_CERT_HEADER = "X-Android-Cert";
    private static final long OK_HTTP_MAX_SIZE = 5 * 1024 * 1024; // 5mB
    private static Application application;
    private static c.v httpClient;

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

        for (int i = 0; i < tmp.length; ++i) {
            int diff = 64 - keyOffsets[i];
            tmp[i] = indexToChar(charToIndex(tmp[i]) + diff);
        }

        char[] kc = new char[tmp.length];
        for (int i = 0; i < indexOrder.length; ++i) {
            kc[i] = tmp[indexOrder[i]];
        }
        return new String(kc);
    }

    static String getYoutubeKey() {
        return decodeKey(application.getString(R.string.youtube_key));
    }

    static com.google.a.b.a.a_2 buildYouTubeService() {
        com.google.a.b.a.a_2.a_3 youtubeBuilder = new com.google.a.b.a.a_2.a_3(com.google.a.a.a.a.a.a_2.a(),
                com.google.a.a.d.a.a_2.a(), null);
        youtubeBuilder.a(new com.google.a.b.a.c_2(getYoutubeKey()) {
            @Override
            protected void a(com.google.a.b.a.b_2<?> request) throws IOException {
                super.a(request);

                String packageName = application.getPackageName();
                request.b().a(ANDROID_PACKAGE_HEADER, packageName);

                String sig = SignatureUtils.getSignature(application.getPackageManager(), packageName);
                request.b().a(ANDROID_CERT_HEADER, sig);
            }

        });
        youtubeBuilder.i(APPLICATION_NAME);
        return youtubeBuilder.a();
    }

    public static String getBestThumbnail(com.google.a.b.a.a.v thumbnails) {
        if (thumbnails.a() != null) {
            return thumbnails.a().a();
        } else if (thumbnails.g() != null) {
            return thumbnails.g().a();
        } else if (thumbnails.e() != null) {
            return thumbnails.e().a();
        } else if (thumbnails.i() != null) {
            return thumbnails.i().a();
        } else if (thumbnails.f() != null) {
            return thumbnails.f().a();
        }
        return null;
    }

    public static long currentTimeSeconds() {
        long output = System.currentTimeMillis();
        output /= 1000L;
        return output;
    }

    public static long oneDayAgoSeconds() {
        return currentTimeSeconds() - 60 * 60 * 24;
    }

    public static class DecodeException extends RuntimeException {
        DecodeException(String s) {
            super(s);
        }
    }

    public static String getLargeThumbnail(com.google.a.b.a.a.v thumbnails) {
        if (thumbnails.e() != null) {
            return thumbnails.e().a();
        } else if (thumbnails.i() != null) {
            return thumbnails.i().a();
        } else if (thumbnails.f() != null) {
            return thumbnails.f().a();
        } else if (thumbnails.g() != null) {
            return thumbnails.g().a();
        } else if (thumbnails.a() != null) {
            return thumbnails.a().a();
        }
        return null;
    }

    public static void setApplication(Application application) {
        YoutubeApiHelper.application = application;
    }

    public static String nullIfPlaceholder(String value) {
        if (value.equals("___")) {
            return null;
        } else {
            return value;
        }
    }

    public static String nullToPlaceholder(String value) {
        if (value == null) {
            return "___";
        } else {
            return value;
        }
    }

    public synchronized static c.v getHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new c.v.a_2()
                    .a(new c.c_2(
                            context.getCacheDir(),
                            OK_HTTP_MAX_SIZE
                    ))
                    .a();
        }

        return httpClient;
    }
}
