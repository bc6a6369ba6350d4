/*
 * Stand-in for the app's wallpaper server (not to be had here). It serves, on 127.0.0.1, what the
 * app fetches: the paged wallpaper lists, the download counters, the users (AppData/), the upgrade
 * check, the community upload (Wusers/), and generated images. Its wallpapers, live wallpapers,
 * promo and upgrade rules come from the data file it ships (stubs/server/wallpapers.json);
 * counters, users and uploads are kept while it runs. Requests are routed by the file name at the
 * end of the path, so every list folder the app names (ImageListXAA/, ImageListXAA1/, ...) works.
 * The server does not check the app's keys: it cannot know them.
 *
 * Run alone: java -cp target/classes:<gson jar> wallpaperserver.WallpaperServer [port]
 */
package wallpaperserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class WallpaperServer {
    public static final int PAGE_SIZE = 10;

    private final JsonObject data;
    private final Path uploadDir;
    private final Map<String, JsonObject> users = new HashMap<>();
    private HttpServer server;
    private String base;

    public WallpaperServer(Path dataFile, Path uploadDir) throws IOException {
        this.data = new JsonParser().parse(Files.readString(dataFile)).getAsJsonObject();
        this.uploadDir = uploadDir;
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base URL to give the app. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            } finally {
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String folder = path.substring(0, Math.max(0, path.lastIndexOf('/')));
        folder = folder.substring(folder.lastIndexOf('/') + 1);
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }

        switch (folder) {
            case "Thumbnails":
                send(exchange, 200, "image/png", png(name, 90, 160), null);
                return;
            case "ViewImage":
                send(exchange, 200, "image/png", png(name, 270, 480), null);
                return;
            case "VideoThumb":
                send(exchange, 200, "image/png", png(name, 90, 160), null);
                return;
            case "Videos":
                send(exchange, 200, "video/mp4", video(name), null);
                return;
            default:
                break;
        }
        int page = parseInt(params.get("currentpage"), 1);
        String query = params.getOrDefault("query", "");
        switch (name) {
            case "explore.php":
                list(exchange, "explore", wallpapers(w -> true, Comparator.comparingInt((JsonObject w) -> w.get("id").getAsInt()).reversed()), page);
                break;
            case "trending.php":
                list(exchange, "trending", wallpapers(w -> true, Comparator.comparingInt((JsonObject w) -> w.get("downloads").getAsInt()).reversed()), page);
                break;
            case "originalsx.php":
                list(exchange, "lists", wallpapers(w -> w.get("pro").getAsInt() == 1, null), page);
                break;
            case "viewCategory.php":
                list(exchange, "lists", wallpapers(w -> w.get("category").getAsString().equalsIgnoreCase(query.trim()), null), page);
                break;
            case "search.php":
                String text = query.trim().toLowerCase(Locale.ROOT);
                list(exchange, "search", wallpapers(w -> w.get("category").getAsString().toLowerCase(Locale.ROOT).contains(text)
                        || w.get("description").getAsString().toLowerCase(Locale.ROOT).contains(text), null), page);
                break;
            case "live.php":
                list(exchange, "live", live(), page);
                break;
            case "downloads.php":
            case "downloadwall.php":
                json(exchange, countDownload(params.get("id")));
                break;
            case "jregister.php":
                json(exchange, register(params));
                break;
            case "jupdatecount.php":
                json(exchange, updateCount(params));
                break;
            case "jupdatepurchase.php":
                json(exchange, updatePurchase(params));
                break;
            case "jpromote.php":
                json(exchange, promo());
                break;
            case "upgradeultrapix.php":
                json(exchange, upgrade(params.get("version")));
                break;
            case "e7upload.php":
                json(exchange, upload(contentType, body));
                break;
            default:
                send(exchange, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    // ---------------------------------------------------------------- lists

    private synchronized List<JsonObject> wallpapers(Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("wallpapers")) {
            JsonObject w = e.getAsJsonObject();
            if (filter.test(w)) out.add(entry(w, w.get("img").getAsString()));
        }
        if (order != null) out.sort(order);
        return out;
    }

    private synchronized List<JsonObject> live() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("live")) {
            JsonObject w = e.getAsJsonObject();
            JsonObject entry = entry(w, base + "/BelbeTia/Videos/" + w.get("video").getAsString());
            entry.addProperty("thumb", w.get("thumb").getAsString());
            out.add(entry);
        }
        return out;
    }

    /** An entry as the app's parsers read it: strings, and pro as a number. */
    private static JsonObject entry(JsonObject w, String img) {
        JsonObject entry = new JsonObject();
        entry.addProperty("img", img);
        entry.addProperty("category", w.get("category").getAsString());
        entry.addProperty("downloads", String.valueOf(w.get("downloads").getAsInt()));
        entry.addProperty("description", w.get("description").getAsString());
        entry.addProperty("size", w.get("size").getAsString());
        entry.addProperty("id", String.valueOf(w.get("id").getAsInt()));
        entry.addProperty("res", w.get("res").getAsString());
        entry.addProperty("pro", w.get("pro").getAsInt());
        return entry;
    }

    private void list(HttpExchange exchange, String key, List<JsonObject> all, int page) throws IOException {
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            items.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.add(key, items);
        send(exchange, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8), String.valueOf(pages));
    }

    // ---------------------------------------------------------------- counters and users

    /** The wallpaper or live wallpaper with that id, or null. */
    private JsonObject find(String id) {
        for (String list : new String[]{"wallpapers", "live"}) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject w = e.getAsJsonObject();
                if (String.valueOf(w.get("id").getAsInt()).equals(id)) return w;
            }
        }
        return null;
    }

    private synchronized JsonObject countDownload(String id) {
        JsonObject w = find(id);
        if (w == null) return result(true, "No wallpaper with id " + id);
        w.addProperty("downloads", w.get("downloads").getAsInt() + 1);
        JsonObject out = result(false, null);
        out.addProperty("downloads", w.get("downloads").getAsInt());
        return out;
    }

    private synchronized JsonObject register(Map<String, String> params) {
        for (String field : new String[]{"name", "email", "uid", "pro", "key"}) {
            if (params.get(field) == null) return result(true, "Missing " + field);
        }
        JsonObject user = users.computeIfAbsent(params.get("uid"), uid -> new JsonObject());
        user.addProperty("name", params.get("name"));
        user.addProperty("email", params.get("email"));
        if ("1".equals(params.get("pro"))) user.addProperty("pro", 1);
        JsonObject out = result(false, null);
        out.addProperty("pro", user.has("pro") ? 1 : 0);
        return out;
    }

    private synchronized JsonObject updateCount(Map<String, String> params) {
        if (params.get("uid") == null) return result(true, "Missing uid");
        JsonObject user = users.computeIfAbsent(params.get("uid"), uid -> new JsonObject());
        for (String counter : new String[]{"setcount", "opencount", "promoclick"}) {
            if (params.get(counter) != null) user.addProperty(counter, parseInt(params.get(counter), 0));
        }
        if ("1".equals(params.get("pro"))) user.addProperty("pro", 1);
        return result(false, null);
    }

    private synchronized JsonObject updatePurchase(Map<String, String> params) {
        if (params.get("uid") == null) return result(true, "Missing uid");
        JsonObject user = users.computeIfAbsent(params.get("uid"), uid -> new JsonObject());
        user.addProperty("pro", 1);
        if (params.get("orderid") != null) user.addProperty("orderid", params.get("orderid"));
        return result(false, null);
    }

    /** A wallpaper's (or live wallpaper's) download count, or -1 for an unknown id. */
    public synchronized int downloads(String id) {
        JsonObject w = find(id);
        return w == null ? -1 : w.get("downloads").getAsInt();
    }

    /** What the server holds of a user (name, email, pro, counters, orderid), or null. */
    public synchronized JsonObject user(String uid) {
        JsonObject user = users.get(uid);
        return user == null ? null : user.deepCopy();
    }

    private synchronized JsonObject promo() {
        JsonObject promo = data.getAsJsonObject("promo").deepCopy();
        if (promo.get("msg").getAsBoolean()) {
            promo.addProperty("iconurl", absolute(promo.get("iconurl").getAsString()));
            promo.addProperty("imgurl", absolute(promo.get("imgurl").getAsString()));
        }
        return promo;
    }

    private synchronized JsonObject upgrade(String version) {
        JsonObject rules = data.getAsJsonObject("upgrade");
        JsonObject out = rules.getAsJsonObject("suggestion").deepCopy();
        if (out.get("msg").getAsBoolean()) out.addProperty("icon", absolute(out.get("icon").getAsString()));
        out.addProperty("update", contains(rules.getAsJsonArray("update"), version));
        out.addProperty("appupgrade", contains(rules.getAsJsonArray("unsupported"), version));
        return out;
    }

    // ---------------------------------------------------------------- upload

    private JsonObject upload(String contentType, byte[] body) throws IOException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return result(true, "Not a multipart upload");
        Map<String, String> fields = new HashMap<>();
        byte[] image = null;
        String imageName = null;
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String field = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                image = content;
                imageName = fileName;
            } else if (field != null) {
                fields.put(field, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (image == null || image.length == 0) return result(true, "No image was sent");
        String stored = fields.getOrDefault("uid", "") + "-" + Paths.get(fields.getOrDefault("file", imageName)).getFileName();
        Files.createDirectories(uploadDir);
        Files.write(uploadDir.resolve(stored), image);
        JsonObject out = result(false, null);
        out.addProperty("message", "Uploaded \"" + fields.getOrDefault("title", "") + "\"");
        out.addProperty("file", stored);
        out.addProperty("bytes", image.length);
        return out;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(key + "=\"");
        if (at < 0) return null;
        int from = at + key.length() + 2;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- images and videos

    /** A PNG of one solid colour derived from the name, so that wallpapers differ. */
    static byte[] png(String name, int width, int height) throws IOException {
        int hash = name.hashCode();
        byte r = (byte) (64 + ((hash >> 16) & 0x7f)), g = (byte) (64 + ((hash >> 8) & 0x7f)), b = (byte) (64 + (hash & 0x7f));
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = r;
                row[2 + x * 3] = g;
                row[3 + x * 3] = b;
            }
            for (int y = 0; y < height; y++) deflate.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(int32(width));
        header.write(int32(height));
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        out.write(int32(content.length));
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * The live wallpaper's video bytes. The server has no video files: it answers a stream made
     * from the name, so each video differs and downloads of it can be checked.
     */
    static byte[] video(String name) {
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[4096];
        for (int i = 0; i < out.length; i++) out[i] = (byte) (seed[i % seed.length] + i);
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private String absolute(String url) {
        return url.startsWith("http") ? url : base + "/BelbeTia/" + url;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static JsonObject result(boolean error, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        if (message != null) out.addProperty("error_msg", message);
        return out;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private void json(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String pages) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + ("application/json".equals(type) ? "; charset=utf-8" : ""));
        if (pages != null) exchange.getResponseHeaders().set("pages", pages);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        WallpaperServer server = new WallpaperServer(Paths.get("stubs/server/wallpapers.json"), Paths.get("target/uploads"));
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
