/*
 * Downloads a JSON configuration, saves it to the app-private file data.json, and turns it into
 * genre playlists, recommendation maps and a trending value. load builds one reactive chain:
 * fetchRemoteData supplies the downloaded text, and readLocalData, passed in right after it, reads
 * the saved copy of that same text. jsonParser then turns the text into a JSONObject, dataMapper
 * builds a LoadedData from it, and the first consumer pushes the results into ListHolder and
 * RecommendationCache. A Throwable reaching the second consumer is only logged, so a failed load
 * leaves earlier static state untouched.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import cos.mos.youtubeplayer.presenter.ListHolder;

public class DataLoader {
    /**
     * Keys read from the downloaded JSON: three top-level fate arrays whose entries carry a title
     * and a playlistId, the genreItems array, and the top-level trending value.
     */
    private static final String FATE_ITEM_PLAYLIST = "playlistId";
    private static final String FATE_ITEM_TITLE = "title";
    private static final String FATE_ARTISTS_KEY = "fateArtists";
    private static final String FATE_FALLBACKS_KEY = "fateFallbacks";
    private static final String FATE_GENRES_KEY = "fateGenres";
    private static final String GENRE_ITEM_KEY = "genreItems";
    private static final String TITLE_KEY = "title";
    private static final String PLAYLIST_KEY = "playlistId";
    private static final String TRENDING_KEY = "trending";
    private static final String DATA_URL = "https://cdn.example/free_music/output.json";
    private static final String LOCAL_FILENAME = "data.json";
    private static final String DEFAULT_TRENDING_PLAYLIST = "PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI";

    /**
     * One instance shared by every call; fetchRemoteData hands each request to it.
     */
    private static okhttp3.OkHttpClient trendingPlaylist = new okhttp3.OkHttpClient();
    /**
     * Written only by the success consumer in load, so it stays null until a load completes.
     */
    private static String cachedTrending = null;

    /**
     * Returns the io.reactivex.a.c_2 built by the chain so the caller can keep it, for example in
     * CompositeDisposable.
     */
    public static io.reactivex.disposables.Disposable load(final Context context) {
        AnalyticsTracker.logGroupItem("DATA_DOWNLOADER", "Started");
        io.reactivex.disposables.Disposable worker = fetchRemoteData(context)
                .onErrorResumeNext(readLocalData(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(jsonParser())
                .map(dataMapper())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<LoadedData>() {
                    @Override
                    public void accept(LoadedData conf) throws Exception {
                        // Fate data is applied before genres and trending; if fate.apply throws,
                        // neither of the later assignments runs.
                        conf.fate.apply();
                        conf.genres.apply();
                        cachedTrending = conf.trending;
                        AnalyticsTracker.logGroupItem("DATA_DOWNLOADER", "Complete");
                        Logger.debug("DataLoader", "Data Loaded");
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable th) throws Exception {
                        Logger.warn("DataLoader", "Loading Data error: ", th);
                    }
                });

        return worker;
    }

    private static io.reactivex.functions.Function<JSONObject, LoadedData> dataMapper() {
        return new io.reactivex.functions.Function<JSONObject, LoadedData>() {
            @Override
            public LoadedData apply(JSONObject jsonObject) throws Exception {
                LoadedData data = new LoadedData();
                data.genres = new GenreList(jsonObject);
                data.fate = new FateData(jsonObject);
                // getString throws JSONException when trending is absent, which fails the whole
                // load even though genres and fate already parsed.
                data.trending = jsonObject.getString(TRENDING_KEY);
                return data;
            }
        };
    }

    private static io.reactivex.functions.Function<String, JSONObject> jsonParser() {
        return new io.reactivex.functions.Function<String, JSONObject>() {
            @Override
            public JSONObject apply(String s) throws Exception {
                JSONTokener tokener = new JSONTokener(s);
                // Empty text makes nextValue throw, and a top-level array or plain value makes
                // this cast throw ClassCastException.
                JSONObject conf = (JSONObject) tokener.nextValue();
                return conf;
            }
        };
    }

    private static io.reactivex.Single<String> readLocalData(final Context context) {
        return io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.SingleEmitter<String> emitter) throws Exception {
                // Throws FileNotFoundException when no download has saved data.json yet.
                FileInputStream fileInputStream = context.openFileInput(LOCAL_FILENAME);
                InputStreamReader reader = new InputStreamReader(fileInputStream);
                char[] buffer = new char[1024];
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    // Reads in 1024-char chunks until read returns -1; for example 2500 chars arrive
                    // as 1024, 1024 and 452.
                    int count = reader.read(buffer);
                    while (count > 0) {
                        stringBuilder.append(buffer, 0, count);
                        count = reader.read(buffer);
                    }
                } finally {
                    reader.close();
                }
                String output = stringBuilder.toString();
                emitter.onSuccess(output);
            }
        });
    }

    private static io.reactivex.Single<String> fetchRemoteData(final Context context) {
        return io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.SingleEmitter<String> emitter) throws Exception {
                okhttp3.Response response = null;
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(cos.mos.youtubeplayer.cache.HostSettings.content(DATA_URL))
                        .build();
                try {
                    response = trendingPlaylist.newCall(request).execute();
                    // When response.d() is false this throws before anything is written, so
                    // data.json keeps its previous contents and nothing is emitted.
                    if (!response.isSuccessful()) {
                        throw new RuntimeException("remote error.");
                    }

                    String event = response.body().string();
                    // MODE_PRIVATE replaces any earlier data.json with the new text.
                    FileOutputStream fos = context.openFileOutput(LOCAL_FILENAME, Context.MODE_PRIVATE);
                    PrintWriter printWriter = new PrintWriter(fos);
                    printWriter.write(event);
                    printWriter.close();
                    // Emitted only after the file is written, so the saved copy matches the text
                    // that gets parsed.
                    emitter.onSuccess(event);
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
    }

    /**
     * Carries the parsed results from dataMapper to the consumer in load, which applies them.
     */
    private static class LoadedData {
        GenreList genres;
        FateData fate;
        String trending;
    }

    private static class GenreList {
        private List<PlaylistItem> items;

        /**
         * Every genreItems element must be a JSON object or the cast throws; items keep the
         * array's order.
         */
        GenreList(JSONObject conf) throws JSONException {
            JSONArray itemArray = conf.getJSONArray(GENRE_ITEM_KEY);
            items = new ArrayList<>(itemArray.length());
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject item = (JSONObject) itemArray.get(i);
                PlaylistItem playlistItem = new PlaylistItem(item);
                items.add(playlistItem);
            }
        }

        /**
         * Hands this list to ListHolder as it is, with no copy made here.
         */
        public void apply() {
            ListHolder.setItems(items);
        }
    }

    private static class FateData {
        HashMap<String, String> artists;
        HashMap<String, String> genres;
        List<String> fallbacks;

        /**
         * All three fate arrays are required; a missing one throws JSONException and fails the
         * load.
         */
        FateData(JSONObject object) throws JSONException {
            JSONArray fateArtist = object.getJSONArray(FATE_ARTISTS_KEY);
            artists = new HashMap<>(fateArtist.length());
            putEntries(fateArtist, artists);

            JSONArray fateGenres = object.getJSONArray(FATE_GENRES_KEY);
            genres = new HashMap<>(fateGenres.length());
            putEntries(fateGenres, genres);

            JSONArray fateFallbacks = object.getJSONArray(FATE_FALLBACKS_KEY);
            fallbacks = new ArrayList<>(fateFallbacks.length());
            for (int i = 0; i < fateFallbacks.length(); i++) {
                String video = (String) fateFallbacks.get(i);
                fallbacks.add(video);
            }
        }

        /**
         * Each entry needs both a title and a playlistId. Duplicate titles keep the later
         * playlistId: two entries titled A with ids x then y store A to y.
         */
        private void putEntries(JSONArray array, HashMap<String, String> store) throws JSONException {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                store.put(jsonObject.getString(FATE_ITEM_TITLE), jsonObject.getString(FATE_ITEM_PLAYLIST));
            }
        }

        public void apply() {
            RecommendationCache.setData(artists, genres, fallbacks);
        }
    }

    public static class PlaylistItem {
        public final String title;
        public final String playlistId;

        /**
         * title is required, but a missing playlistId leaves playlistId null instead of failing,
         * so such an entry still becomes a list item.
         */
        PlaylistItem(JSONObject object) throws JSONException {
            this.title = object.getString(TITLE_KEY);
            String id;
            try {
                id = object.getString(PLAYLIST_KEY);
            } catch (JSONException ex) {
                id = null;
            }
            this.playlistId = id;
        }
    }
}
