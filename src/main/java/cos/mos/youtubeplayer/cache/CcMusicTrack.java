/*
 * Loads a list of music tracks from a remote JSON file and keeps a local copy for offline use.
 * load runs fetchCached, which downloads the file named fileName relative to a base URL and saves
 * the text in the CC0 folder under the app's files directory. On any failure it reads that saved
 * copy instead. parseTracks then turns each element of the items array into a track of six
 * strings, and getFullUrl turns a track's relative url into an absolute address. The same fileName
 * serves as both the remote path and the local file name.
 */
package cos.mos.youtubeplayer.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cos.mos.youtubeplayer.utils.Logger;

public class CcMusicTrack {

    /**
     * Nothing runs until the Single is subscribed. A JSONException from parseTracks reaches the
     * subscriber as an error; it does not trigger the cache fallback, because that fallback sits
     * before the map.
     */
    public static io.reactivex.Single<List<CcMusicTrack>> load(final Context context, final String fileName) {
        return fetchCached(context, fileName)
                .map(new io.reactivex.functions.Function<String, List<CcMusicTrack>>() {
                    @Override
                    public List<CcMusicTrack> apply(String s) throws Exception {
                        return parseTracks(s);
                    }
                });
    }

    /**
     * The name is resolved with URL(URL, String). When the base ends in a slash, as the literal
     * here does, "tracks.json" becomes ".../free_music/tracks.json". Without the trailing slash,
     * the base's last path segment would be replaced instead.
     */
    static String downloadFile(Context context, String fileName) throws IOException {
        URL base;
        URL url;
        try {
            base = new URL(HostSettings.content("http://media-cdn.example/free_music/"));
            url = new URL(base, fileName);
        } catch (MalformedURLException e) {
            // A malformed base is rethrown unchecked, so inside fetchCached it still fails the
            // download and leads to the local copy being read.
            throw new RuntimeException(e);
        }
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();

        okhttp3.Response response = null;
        try {
            // execute blocks the calling thread until the response headers arrive.
            response = YoutubeApiHelper.getHttpClient(context).newCall(request).execute();
            // A non-2xx status becomes an exception, so fetchCached falls back to the saved file
            // rather than caching an error page.
            if (!response.isSuccessful()) {
                throw new RuntimeException("network request is not successful.");
            }
            // The body is read completely into memory before the finally block closes the
            // response.
            return response.body().string();
        } finally {
            // response stays null when execute itself threw, so there is nothing to close in that
            // case.
            if (response != null) response.close();
        }
    }

    /**
     * Overwrites any earlier copy with the same name. The writer uses the platform default
     * charset. IOExceptions are only logged, so a failed save never stops a successful download
     * from reaching the caller.
     */
    static void saveFile(Context context, String content, String fileName) {
        FileOutputStream os = null;
        OutputStreamWriter writer = null;
        try {
            File dir = new File(context.getFilesDir(), LOCAL_CACHE_DIR);
            // Creates the CC0 folder on first use; the result is ignored because the folder may
            // already exist.
            dir.mkdirs();
            File file = new File(dir, fileName);
            os = new FileOutputStream(file);
            writer = new OutputStreamWriter(os);
            writer.write(content);
        } catch (IOException e) {
            Logger.log("CC0Music", "Error occurred while saving cache: " + e);
        } finally {
            // The writer is closed first so its buffered characters are flushed into the stream
            // before the stream is closed; errors while closing are ignored.
            try {
                if (null != writer) {
                    writer.close();
                }
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Throws FileNotFoundException when no copy was ever saved, for example on a first run without
     * network; that exception becomes the error of load.
     */
    static String readFile(Context context, String fileName) throws IOException {
        File dir = new File(context.getFilesDir(), LOCAL_CACHE_DIR);
        File file = new File(dir, fileName);
        FileInputStream ins = new FileInputStream(file);
        InputStreamReader insr = new InputStreamReader(ins);
        try {
            char[] buffer = new char[1024];
            StringBuilder s = new StringBuilder();
            // read returns -1 at end of stream, which ends the loop; each pass appends only the
            // len characters actually read.
            for (int len = insr.read(buffer); len > 0; len = insr.read(buffer)) {
                s.append(buffer, 0, len);
            }
            return s.toString();
        } finally {
            // Closing the reader also closes the underlying FileInputStream.
            insr.close();
        }
    }

    /**
     * The steps run in order: download, save only on success, and on any error from those steps
     * switch to readFile. The fallback Single is built eagerly, but fromCallable defers readFile
     * until the switch happens. If both steps fail, the subscriber sees only readFile's exception.
     */
    static io.reactivex.Single<String> fetchCached(final Context context, final String fileName) {
        return io.reactivex.Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return downloadFile(context, fileName);
            }
        }).doOnSuccess(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                saveFile(context, s, fileName);
            }
        }).onErrorResumeNext(io.reactivex.Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return readFile(context, fileName);
            }
        }));
    }

    /**
     * Expects a top-level object with an items array. An empty array gives an empty list, while
     * one malformed element makes the whole call throw, so no partial list is returned.
     */
    static List<CcMusicTrack> parseTracks(String elements) throws JSONException {
        JSONObject obj = new JSONObject(elements);
        JSONArray items = obj.getJSONArray(ITEMS_KEY);
        List<CcMusicTrack> result = new ArrayList<>(items.length());
        for (int i = 0; i < items.length(); i++) {
            result.add(new CcMusicTrack(items.getJSONObject(i)));
        }
        return result;
    }

    /**
     * Only parseTracks creates tracks. Each of the six keys must be present, otherwise getString
     * throws JSONException.
     */
    private CcMusicTrack(JSONObject obj) throws JSONException {
        name = obj.getString(NAME_KEY);
        url = obj.getString(URL_KEY);
        artist = obj.getString(ARTIST_KEY);
        artistUrl = obj.getString(ARTIST_URL_KEY);
        license = obj.getString(LICENSE_KEY);
        licenseUrl = obj.getString(LICENSE_URL_KEY);
    }

    //item names
    private static final String ITEMS_KEY = "items";
    private static final String NAME_KEY = "name";
    private static final String URL_KEY = "url";
    private static final String ARTIST_KEY = "artist";
    private static final String ARTIST_URL_KEY = "artistUrl";
    private static final String LICENSE_KEY = "license";
    private static final String LICENSE_URL_KEY = "licenseUrl";

    /**
     * Folder name under getFilesDir, shared by saveFile and readFile so both address the same
     * file.
     */
    private static final String LOCAL_CACHE_DIR = "CC0";

    public String name;
    /**
     * Relative path of the track's audio file; getFullUrl turns it into an absolute address.
     */
    public String url;
    public String artist;
    public String artistUrl;
    public String license;
    public String licenseUrl;

    /**
     * Scheme and authority come from HostSettings.content applied to the base string, but the path
     * always comes from the literal "/free_music/ccmusic". appendPath encodes url as a single
     * segment, so "my song.mp3" ends as ".../free_music/ccmusic/my%20song.mp3", and a "/" inside
     * url is encoded too.
     */
    public String getFullUrl() throws MalformedURLException, UnsupportedEncodingException {
        return new Uri.Builder()
                .scheme(Uri.parse(HostSettings.content("http://media-cdn.example/free_music/ccmusic")).getScheme())
                .encodedAuthority(Uri.parse(HostSettings.content("http://media-cdn.example/free_music/ccmusic")).getAuthority())
                .encodedPath(Uri.parse("http://media-cdn.example/free_music/ccmusic").getPath())
                .appendPath(url)
                .build().toString();
    }
}
