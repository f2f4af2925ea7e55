/*
 * Loads the home screen layout as a list of blocks, each holding items. loadHome runs
 * loadWithCache, which fetches a JSON document from a remote address and saves it to a private app
 * file. If anything fails, it returns the saved copy instead, and the text is then parsed by
 * parseBlocks. Blocks and items keep the order of the JSON arrays. BlockItem is Parcelable so a
 * selected item can be passed on, and it resolves relative thumbnail names against a picture
 * folder.
 */
package cos.mos.youtubeplayer.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeHomeLoader {

    /**
     * One home section parsed from a JSON object; type is an int taken as-is from the document.
     */
    public static class HomeBlock {
        public String name;
        public List<BlockItem> items;
        public int type;
        /**
         * Defaults to true, and keeps that value when the block has no showMore key.
         */
        public boolean showMore = true;

        /**
         * name, items and type are required, and a missing one throws JSONException. That aborts
         * parseBlocks for the whole document, not just this block.
         */
        HomeBlock(JSONObject obj) throws JSONException, UnsupportedEncodingException {
            name = obj.getString(BLOCK_NAME_TAG);
            JSONArray itemsArray = obj.getJSONArray(BLOCK_ITEMS_TAG);
            type = obj.getInt(BLOCK_TYPE_TAG);
            items = new ArrayList<BlockItem>(itemsArray.length());
            if (obj.has(BLOCK_SHOW_MORE_TAG)) {
                showMore = obj.getBoolean(BLOCK_SHOW_MORE_TAG);
            }
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                items.add(new BlockItem(item));
            }
        }

        /**
         * One entry of a block. name, id and thumbnail are required, while songCount stays null
         * when the key is absent.
         */
        public static class BlockItem implements Parcelable {
            private String name;
            private String id;
            private String thumbnail;
            private String songCount;

            public BlockItem(JSONObject item) throws JSONException, UnsupportedEncodingException {
                name = item.getString(ITEM_TITLE_TAG);
                id = item.getString(ITEM_ID_TAG);
                thumbnail = item.getString(ITEM_THUMBNAIL_TAG);
                if (item.has(SONG_COUNT_TAG)) {
                    songCount = item.getString(SONG_COUNT_TAG);
                }
            }

            /**
             * Reads in the same order as writeToParcel: name, id, thumbnail, songCount.
             */
            protected BlockItem(Parcel in) {
                name = in.readString();
                id = in.readString();
                thumbnail = in.readString();
                songCount = in.readString();
            }

            public String getName() {
                return name;
            }

            public String getId() {
                return id;
            }

            public String getThumbnailUrl() {
                if (thumbnail.startsWith("https://") || thumbnail.startsWith("http://")) {
                    return thumbnail;
                } else {
                    // relative thumbnails are resolved against the picture folder
                    return new Uri.Builder()
                            .scheme(Uri.parse(HostSettings.content("http://media-cdn.example/free_music/pic/")).getScheme())
                            .encodedAuthority(Uri.parse(HostSettings.content("http://media-cdn.example/free_music/pic/")).getAuthority())
                            .encodedPath(Uri.parse("http://media-cdn.example/free_music/pic/").getPath())
                            .appendPath(thumbnail)
                            .build().toString();
                }
            }

            /**
             * May be null when the JSON item had no songCount.
             */
            public String getSongCount() {
                return songCount;
            }

            /**
             * Parcelable requires this creator to rebuild items from a Parcel.
             */
            public static final Creator<BlockItem> CREATOR = new Creator<BlockItem>() {
                @Override
                public BlockItem createFromParcel(Parcel in) {
                    return new BlockItem(in);
                }

                @Override
                public BlockItem[] newArray(int size) {
                    return new BlockItem[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                // Order must match the Parcel constructor.
                parcel.writeString(name);
                parcel.writeString(id);
                parcel.writeString(thumbnail);
                parcel.writeString(songCount);
            }
        }
    }

    /**
     * Expects a top-level object with a blocks array; an empty array gives an empty list.
     */
    static List<HomeBlock> parseBlocks(String blocksStr) throws JSONException, UnsupportedEncodingException {
        JSONObject home = new JSONObject(blocksStr);
        JSONArray blocks = home.getJSONArray(BLOCK_TAG);
        List<HomeBlock> blocksList = new ArrayList<>(blocks.length());
        for (int i = 0, size = blocks.length(); i < size; i++) {
            JSONObject block = blocks.getJSONObject(i);
            blocksList.add(new HomeBlock(block));
        }
        return blocksList;
    }

    /**
     * Blocking request; a non-success status throws with the code, which makes loadWithCache fall
     * back to the saved file.
     */
    static String fetchRemote(Context context) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(HostSettings.content("http://media-cdn.example/free_music/data.json"))
                .build();

        okhttp3.Response response = null;
        try {
            response = YoutubeApiHelper.getHttpClient(context).newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new RuntimeException("Remote returns non 200 code, Code: " + response.code());
            }
            return response.body().string();
        } finally {
            // response stays null when execute threw, so there is nothing to close then.
            if (response != null) response.close();
        }
    }

    /**
     * Throws FileNotFoundException if no fetch has ever succeeded; the Single then fails.
     */
    static String readCache(Context context) throws IOException {
        FileInputStream ins = context.openFileInput(LOCAL_CACHE_FILENAME);
        InputStreamReader insr = new InputStreamReader(ins);
        try {
            char[] buffer = new char[1024];
            StringBuilder s = new StringBuilder();
            for (int len = insr.read(buffer); len > 0; len = insr.read(buffer)) {
                s.append(buffer, 0, len);
            }
            return s.toString();
        } finally {
            insr.close();
        }
    }

    static void writeCache(Context context, String cache) {
        FileOutputStream os = null;
        OutputStreamWriter writer = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, so each successful fetch overwrites the previous
            // copy in app-private storage.
            os = context.openFileOutput(LOCAL_CACHE_FILENAME, 0);
            writer = new OutputStreamWriter(os);
            writer.write(cache);
        } catch (IOException e) {
            // A write failure is only printed, so the freshly downloaded text still reaches the
            // caller.
            e.printStackTrace();
        } finally {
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
     * onErrorReturn calls readCache inside its function, so any error from the fetch or the save
     * step is replaced by the saved text. If the read fails too, the Single fails.
     */
    private static io.reactivex.Single<String> loadWithCache(final Context context) {
        return io.reactivex.Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetchRemote(context);
            }
        }).doOnSuccess(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(String cache) throws Exception {
                writeCache(context, cache);
            }
        }).onErrorReturn(new io.reactivex.functions.Function<Throwable, String>() {
            @Override
            public String apply(Throwable throwable) throws Exception {
                return readCache(context);
            }
        });
    }

    /**
     * The map runs after the fallback, so a JSONException from parseBlocks, even on the saved
     * copy, goes to the subscriber as an error.
     */
    public static io.reactivex.Single<List<HomeBlock>> loadHome(final Context context) {
        return loadWithCache(context)
                .map(new io.reactivex.functions.Function<String, List<HomeBlock>>() {
                    @Override
                    public List<HomeBlock> apply(String s) throws Exception {
                        return parseBlocks(s);
                    }
                });
    }

    //top level content
    private static final String BLOCK_TAG = "blocks";
    /**
     * Keys read from each block object.
     */
    private static final String BLOCK_NAME_TAG = "name";
    private static final String BLOCK_ITEMS_TAG = "items";
    private static final String BLOCK_TYPE_TAG = "type";
    private static final String BLOCK_SHOW_MORE_TAG = "showMore";

    //item fields
    private static final String ITEM_TITLE_TAG = "name";
    /**
     * Keys read from each item object; songCount is the only optional one.
     */
    private static final String ITEM_ID_TAG = "id";
    private static final String ITEM_THUMBNAIL_TAG = "thumbnail";
    private static final String SONG_COUNT_TAG = "songCount";


    /**
     * One fixed file name, shared by readCache and writeCache.
     */
    private static final String LOCAL_CACHE_FILENAME = "new_youtube.json";
}
