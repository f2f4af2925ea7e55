/*
 * Stand-in for the two servers the app talks to: the YouTube Data API v3 (videos, search,
 * playlistItems and playlists lists, as google-api-services-youtube sends them) and the app's own
 * content host (home feed data.json, output.json, free-music album lists and tracks, pictures).
 * One small loopback HTTP server (com.sun.net.httpserver) that computes every answer from the
 * catalog in stubs/data/catalog.json and the request; it checks no API key. Tracks are short sine
 * WAVs and pictures solid-colour PNGs, both generated here.
 */
package stubs.server;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cos.mos.youtubeplayer.cache.HostSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StandInServer {
    /** System property naming the catalog file; defaults to stubs/data/catalog.json under the working directory. */
    public static final String CATALOG_PROPERTY = "standin.catalog";

    private static final String API = "/youtube/v3/";
    private static final String CONTENT = "/free_music/";
    private static final String THUMBS = "/thumbs/";
    private static final String[] THUMB_KEYS = {"default", "medium", "high", "standard", "maxres"};
    private static final int[][] THUMB_SIZES = {{120, 90}, {320, 180}, {480, 360}, {640, 480}, {1280, 720}};
    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Object> catalog;

    private StandInServer(HttpServer http, ExecutorService executor, Map<String, Object> catalog) {
        this.http = http;
        this.executor = executor;
        this.catalog = catalog;
    }

    /** Starts on a free loopback port. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    @SuppressWarnings("unchecked")
    public static StandInServer start(int port) throws IOException {
        String path = System.getProperty(CATALOG_PROPERTY, "stubs/data/catalog.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        Map<String, Object> catalog = JSON.fromString(text, LinkedHashMap.class);
        expandSeries(catalog);

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, executor, catalog);
        http.createContext("/", server.new Router());
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /**
     * Appends each catalog.series entry's videos after the listed ones: count videos numbered from 1,
     * id idPrefix + the number in six digits, title titlePrefix + " " + the number, the other fields
     * the entry's own.
     */
    private static void expandSeries(Map<String, Object> catalog) {
        if (!catalog.containsKey("series")) {
            return;
        }
        for (Map<String, Object> series : list(catalog, "series")) {
            for (int n = 1; n <= ((Number) series.get("count")).intValue(); n++) {
                Map<String, Object> video = new LinkedHashMap<>();
                video.put("id", series.get("idPrefix") + String.format(Locale.ROOT, "%06d", n));
                video.put("channel", series.get("channel"));
                video.put("title", series.get("titlePrefix") + " " + n);
                video.put("description", series.get("description"));
                video.put("duration", series.get("duration"));
                video.put("publishedAt", series.get("publishedAt"));
                video.put("views", series.get("views"));
                list(catalog, "videos").add(video);
            }
        }
    }

    /** http://127.0.0.1:PORT (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Points the app's Data API root and content host at this server (System properties read by HostSettings). */
    public void pointAppHere() {
        System.setProperty(HostSettings.API_ROOT_KEY, baseUrl() + "/");
        System.setProperty(HostSettings.CONTENT_ORIGIN_KEY, baseUrl());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: optional port argument, prints the base URL, serves until killed. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    private class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                if (path.startsWith(API)) {
                    api(exchange, path.substring(API.length()), query);
                } else if (path.startsWith(CONTENT)) {
                    content(exchange, path.substring(CONTENT.length()));
                } else if (path.startsWith(THUMBS)) {
                    thumbnail(exchange, path.substring(THUMBS.length()));
                } else {
                    send(exchange, 404, "text/plain", bytes("not found"));
                }
            } catch (RuntimeException e) {
                // Any runtime exception, for example from a pageToken or maxResults that is not a
                // number, comes back as a plain-text 500 carrying the exception text, not as the
                // JSON error body the real Data API sends.
                send(exchange, 500, "text/plain", bytes(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        }
    }

    // ---- YouTube Data API v3 ----

    private void api(HttpExchange exchange, String resource, Map<String, String> q) throws IOException {
        // The real API refuses a request without part; here a missing part only leaves every
        // optional section out, so each resource then carries just kind, etag and id.
        List<String> parts = Arrays.asList(q.getOrDefault("part", "").split(","));
        Map<String, Object> response;
        switch (resource) {
            case "videos":
                response = listResponse("youtube#videoListResponse");
                List<Object> videos = new ArrayList<>();
                for (String id : ids(q)) {
                    Map<String, Object> video = find("videos", id);
                    if (video != null) {
                        videos.add(videoResource(video, parts));
                    }
                }
                page(response, videos, 0, videos.size());
                break;
            case "search":
                response = listResponse("youtube#searchListResponse");
                List<Object> found = new ArrayList<>();
                // Only videos are searched, in catalog order, and parameters such as type, order
                // or channelId are ignored, while the real search ranks by relevance and also
                // returns channels and playlists unless type limits it.
                for (Map<String, Object> video : list(catalog, "videos")) {
                    if (matches(video, q.getOrDefault("q", ""))) {
                        found.add(searchResult(video));
                    }
                }
                page(response, found, offset(q), maxResults(q));
                break;
            case "playlistItems":
                Map<String, Object> playlist = find("playlists", q.getOrDefault("playlistId", ""));
                if (playlist == null) {
                    sendJson(exchange, 404, error(404, "playlistNotFound",
                            "The playlist identified with the request's playlistId parameter cannot be found."));
                    return;
                }
                response = listResponse("youtube#playlistItemListResponse");
                List<Object> entries = new ArrayList<>();
                List<Object> videoIds = listOf(playlist.get("videos"));
                for (int i = 0; i < videoIds.size(); i++) {
                    entries.add(playlistItem(playlist, find("videos", (String) videoIds.get(i)), i, parts));
                }
                page(response, entries, offset(q), maxResults(q));
                break;
            case "playlists":
                response = listResponse("youtube#playlistListResponse");
                List<Object> playlists = new ArrayList<>();
                for (String id : ids(q)) {
                    Map<String, Object> p = find("playlists", id);
                    if (p != null) {
                        playlists.add(playlistResource(p, parts));
                    }
                }
                page(response, playlists, offset(q), maxResults(q));
                break;
            default:
                sendJson(exchange, 404, error(404, "notFound", "Unknown resource " + resource));
                return;
        }
        sendJson(exchange, 200, response);
    }

    private static Map<String, Object> listResponse(String kind) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("kind", kind);
        // The etag is the kind string, the same on every response, where the real API sends an
        // opaque tag that changes with the content; the resources below likewise reuse their id as
        // etag.
        response.put("etag", kind);
        return response;
    }

    /** Puts items[offset, offset+max), pageInfo and the page tokens (a token is the offset) into the response. */
    private static void page(Map<String, Object> response, List<Object> all, int offset, int max) {
        int from = Math.min(offset, all.size());
        int to = Math.min(all.size(), from + max);
        if (to < all.size()) {
            response.put("nextPageToken", String.valueOf(to));
        }
        if (from > 0) {
            response.put("prevPageToken", String.valueOf(Math.max(0, from - max)));
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("totalResults", all.size());
        pageInfo.put("resultsPerPage", max);
        response.put("pageInfo", pageInfo);
        response.put("items", new ArrayList<>(all.subList(from, to)));
    }

    private static int offset(Map<String, String> q) {
        return q.containsKey("pageToken") && !q.get("pageToken").isEmpty() ? Integer.parseInt(q.get("pageToken")) : 0;
    }

    private static int maxResults(Map<String, String> q) {
        return Math.max(0, Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", "5"))));
    }

    private static List<String> ids(Map<String, String> q) {
        List<String> ids = new ArrayList<>();
        for (String id : q.getOrDefault("id", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** True when every word of the query occurs in the video's title or description (case-insensitive). */
    private static boolean matches(Map<String, Object> video, String query) {
        String text = (video.get("title") + " " + video.get("description")).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> videoResource(Map<String, Object> video, List<String> parts) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("kind", "youtube#video");
        resource.put("etag", video.get("id"));
        resource.put("id", video.get("id"));
        if (parts.contains("snippet")) {
            Map<String, Object> snippet = snippet(video, (String) video.get("id"));
            // Every video gets category 10 and, below, the same fixed dimension, definition,
            // caption, licence flag and projection whatever the catalog holds, where the real API
            // reports each video's own values.
            snippet.put("categoryId", "10");
            snippet.put("liveBroadcastContent", "none");
            resource.put("snippet", snippet);
        }
        if (parts.contains("contentDetails")) {
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("duration", video.get("duration"));
            details.put("dimension", "2d");
            details.put("definition", "hd");
            details.put("caption", "false");
            details.put("licensedContent", false);
            details.put("projection", "rectangular");
            resource.put("contentDetails", details);
        }
        if (parts.contains("statistics")) {
            long views = ((Number) video.get("views")).longValue();
            Map<String, Object> statistics = new LinkedHashMap<>();
            // uint64 counts travel as JSON strings
            statistics.put("viewCount", String.valueOf(views));
            // Like and comment counts are derived from views, a fortieth and a nine-hundredth of
            // them (90000 views give 2250 likes and 100 comments), where the real API reports
            // counted values.
            statistics.put("likeCount", String.valueOf(views / 40));
            statistics.put("favoriteCount", "0");
            statistics.put("commentCount", String.valueOf(views / 900));
            resource.put("statistics", statistics);
        }
        return resource;
    }

    private Map<String, Object> searchResult(Map<String, Object> video) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("kind", "youtube#searchResult");
        result.put("etag", video.get("id"));
        Map<String, Object> id = new LinkedHashMap<>();
        id.put("kind", "youtube#video");
        id.put("videoId", video.get("id"));
        result.put("id", id);
        Map<String, Object> snippet = snippet(video, (String) video.get("id"));
        snippet.put("liveBroadcastContent", "none");
        result.put("snippet", snippet);
        return result;
    }

    private Map<String, Object> playlistItem(Map<String, Object> playlist, Map<String, Object> video, int position,
                                             List<String> parts) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("kind", "youtube#playlistItem");
        item.put("etag", playlist.get("id") + "." + position);
        // Item ids are the playlist id, a dot and the position (the first item ends in .0),
        // whereas the real API's playlist item ids are opaque strings.
        item.put("id", playlist.get("id") + "." + position);
        if (parts.contains("snippet")) {
            // The snippet's publishedAt is the video's, where the real API gives the time the item
            // was added to the playlist.
            Map<String, Object> snippet = snippet(video, (String) video.get("id"));
            Map<String, Object> owner = find("channels", (String) playlist.get("channel"));
            snippet.put("channelId", owner.get("id"));
            snippet.put("channelTitle", owner.get("title"));
            snippet.put("playlistId", playlist.get("id"));
            snippet.put("position", position);
            Map<String, Object> resourceId = new LinkedHashMap<>();
            resourceId.put("kind", "youtube#video");
            resourceId.put("videoId", video.get("id"));
            snippet.put("resourceId", resourceId);
            snippet.put("videoOwnerChannelTitle", find("channels", (String) video.get("channel")).get("title"));
            snippet.put("videoOwnerChannelId", video.get("channel"));
            item.put("snippet", snippet);
        }
        if (parts.contains("contentDetails")) {
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("videoId", video.get("id"));
            details.put("videoPublishedAt", video.get("publishedAt"));
            item.put("contentDetails", details);
        }
        return item;
    }

    private Map<String, Object> playlistResource(Map<String, Object> playlist, List<String> parts) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("kind", "youtube#playlist");
        resource.put("etag", playlist.get("id"));
        resource.put("id", playlist.get("id"));
        List<Object> videos = listOf(playlist.get("videos"));
        if (parts.contains("snippet")) {
            Map<String, Object> first = find("videos", (String) videos.get(0));
            Map<String, Object> snippet = snippet(playlist, (String) playlist.get("id"));
            // The playlist's publishedAt is taken from its first video, where the real API gives
            // the time the playlist was created.
            snippet.put("publishedAt", first.get("publishedAt"));
            resource.put("snippet", snippet);
        }
        if (parts.contains("contentDetails")) {
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("itemCount", videos.size());
            resource.put("contentDetails", details);
        }
        return resource;
    }

    /** The snippet fields common to videos, search results, playlist items and playlists. */
    private Map<String, Object> snippet(Map<String, Object> entry, String thumbnailId) {
        Map<String, Object> channel = find("channels", (String) entry.get("channel"));
        Map<String, Object> snippet = new LinkedHashMap<>();
        if (entry.containsKey("publishedAt")) {
            snippet.put("publishedAt", entry.get("publishedAt"));
        }
        snippet.put("channelId", channel.get("id"));
        snippet.put("title", entry.get("title"));
        snippet.put("description", entry.get("description"));
        Map<String, Object> thumbnails = new LinkedHashMap<>();
        // All five thumbnail sizes are listed for every entry, whereas the real API leaves out
        // standard and maxres when the video has none; each URL points back at this server's
        // /thumbs/ route.
        for (int i = 0; i < THUMB_KEYS.length; i++) {
            Map<String, Object> thumbnail = new LinkedHashMap<>();
            thumbnail.put("url", baseUrl() + THUMBS + thumbnailId + "/" + THUMB_KEYS[i] + ".png");
            thumbnail.put("width", THUMB_SIZES[i][0]);
            thumbnail.put("height", THUMB_SIZES[i][1]);
            thumbnails.put(THUMB_KEYS[i], thumbnail);
        }
        snippet.put("thumbnails", thumbnails);
        snippet.put("channelTitle", channel.get("title"));
        return snippet;
    }

    private static Map<String, Object> error(int code, String reason, String message) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("domain", "youtube");
        detail.put("reason", reason);
        detail.put("message", message);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        error.put("errors", new ArrayList<Object>(Arrays.asList(detail)));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        return body;
    }

    // ---- content host ----

    private void content(HttpExchange exchange, String file) throws IOException {
        if (file.equals("data.json")) {
            sendJson(exchange, 200, homeFeed());
        } else if (file.equals("output.json")) {
            sendJson(exchange, 200, config());
        } else if (file.startsWith("pic/")) {
            send(exchange, 200, "image/png", png(file, 320, 180));
        } else if (file.startsWith("ccmusic/")) {
            Map<String, Object> track = track(file.substring("ccmusic/".length()));
            if (track == null) {
                send(exchange, 404, "text/plain", bytes("no such track"));
            } else {
                send(exchange, 200, "audio/wav", wav(((Number) track.get("seconds")).intValue(),
                        ((Number) track.get("hz")).intValue()));
            }
        } else if (file.startsWith("artist/") || file.startsWith("license/")) {
            String name = file.substring(file.indexOf('/') + 1);
            send(exchange, 200, "text/html; charset=utf-8", bytes("<html><body><h1>" + name + "</h1></body></html>"));
        } else {
            Map<String, Object> album = findBy("albums", "name", file);
            if (album == null) {
                send(exchange, 404, "text/plain", bytes("not found"));
            } else {
                sendJson(exchange, 200, albumList(album));
            }
        }
    }

    /** {"blocks":[{"name","type","showMore","items":[{"name","id","thumbnail","songCount"}]}]} from catalog.home. */
    private Map<String, Object> homeFeed() {
        List<Object> blocks = new ArrayList<>();
        for (Map<String, Object> section : list(catalog, "home")) {
            Map<String, Object> block = new LinkedHashMap<>();
            block.put("name", section.get("name"));
            block.put("type", ((Number) section.get("type")).intValue());
            if (section.containsKey("showMore")) {
                block.put("showMore", section.get("showMore"));
            }
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> ref : list(section, "items")) {
                String id = (String) ref.get("ref");
                Map<String, Object> item = new LinkedHashMap<>();
                String name;
                int count;
                if (id.startsWith("@CC0(")) {
                    Map<String, Object> album = findBy("albums", "name", id.substring(5, id.length() - 1));
                    name = (String) album.get("title");
                    count = listOf(album.get("tracks")).size();
                } else if (id.startsWith("@")) {
                    name = "";
                    count = list(catalog, "playlists").size();
                } else {
                    Map<String, Object> playlist = find("playlists", id);
                    name = (String) playlist.get("title");
                    count = listOf(playlist.get("videos")).size();
                }
                item.put("name", ref.containsKey("name") ? ref.get("name") : name);
                item.put("id", id);
                // a relative name: the app resolves it under free_music/pic/
                item.put("thumbnail", id.replaceAll("[^A-Za-z0-9_]", "") + ".png");
                item.put("songCount", String.valueOf(count));
                items.add(item);
            }
            block.put("items", items);
            blocks.add(block);
        }
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("blocks", blocks);
        return home;
    }

    /** output.json: genres from the playlists' genre, one playlist per artist (channel), artist names, trending. */
    private Map<String, Object> config() {
        List<Object> genres = new ArrayList<>();
        List<Object> artists = new ArrayList<>();
        List<Object> artistNames = new ArrayList<>();
        for (Map<String, Object> playlist : list(catalog, "playlists")) {
            if (playlist.containsKey("genre")) {
                genres.add(entry((String) playlist.get("genre"), (String) playlist.get("id")));
            }
        }
        for (Map<String, Object> channel : list(catalog, "channels")) {
            Map<String, Object> playlist = findBy("playlists", "channel", (String) channel.get("id"));
            if (playlist != null) {
                artists.add(entry((String) channel.get("title"), (String) playlist.get("id")));
            }
            artistNames.add(channel.get("title"));
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("genreItems", genres);
        config.put("fateArtists", artists);
        config.put("fateGenres", new ArrayList<>(genres));
        config.put("fateFallbacks", artistNames);
        config.put("trending", catalog.get("trending"));
        return config;
    }

    private static Map<String, Object> entry(String title, String playlistId) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("title", title);
        entry.put("playlistId", playlistId);
        return entry;
    }

    /** {"items":[{"name","url","artist","artistUrl","license","licenseUrl"}]}; url is the track file under ccmusic/. */
    private Map<String, Object> albumList(Map<String, Object> album) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> track : list(album, "tracks")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", track.get("name"));
            item.put("url", track.get("file"));
            item.put("artist", track.get("artist"));
            item.put("artistUrl", baseUrl() + CONTENT + "artist/" + ((String) track.get("artist")).replace(' ', '_'));
            item.put("license", album.get("license"));
            item.put("licenseUrl", baseUrl() + CONTENT + "license/" + ((String) album.get("license")).replace(' ', '_'));
            items.add(item);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("items", items);
        return list;
    }

    private Map<String, Object> track(String file) {
        for (Map<String, Object> album : list(catalog, "albums")) {
            for (Map<String, Object> track : list(album, "tracks")) {
                if (file.equals(track.get("file"))) {
                    return track;
                }
            }
        }
        return null;
    }

    /** /thumbs/ID/KEY.png: a PNG of the key's size in a colour taken from the id. */
    private void thumbnail(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        int index = parts.length == 2 ? Arrays.asList(THUMB_KEYS).indexOf(parts[1].replace(".png", "")) : -1;
        if (index < 0) {
            send(exchange, 404, "text/plain", bytes("not found"));
            return;
        }
        send(exchange, 200, "image/png", png(parts[0], THUMB_SIZES[index][0], THUMB_SIZES[index][1]));
    }

    // ---- generated media ----

    /** A solid-colour RGB PNG; the colour comes from the name's hash. */
    static byte[] png(String name, int width, int height) throws IOException {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** A 16-bit mono 8 kHz PCM WAV holding a sine tone. */
    static byte[] wav(int seconds, int hz) {
        int rate = 8000;
        int samples = rate * seconds;
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes("RIFF")).putInt(36 + samples * 2).put(bytes("WAVE"));
        buffer.put(bytes("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        buffer.put(bytes("data")).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return buffer.array();
    }

    // ---- catalog access and HTTP plumbing ----

    private Map<String, Object> find(String collection, String id) {
        return findBy(collection, "id", id);
    }

    private Map<String, Object> findBy(String collection, String key, String value) {
        for (Map<String, Object> entry : list(catalog, collection)) {
            if (value.equals(entry.get(key))) {
                return entry;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> owner, String key) {
        return (List<Map<String, Object>>) owner.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Object value) {
        return (List<Object>) value;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int code, Map<String, Object> body) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", bytes(JSON.toString(body)));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
