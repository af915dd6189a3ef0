/*
 * Answers every request from the catalog lines rather than from stored data, and only after start
 * has set base, since each image URL is built from it. handle sorts a request first by path prefix
 * (/img/, /chunked/) and only then by the host the proxied request names. Each API's JSON is put
 * together by string formatting. Images are drawn on first request and kept by name in a map that
 * is locked for each lookup, so the HTTP server's threads share one copy of each image.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the three wallpaper web APIs the app reads (adesk, 360, Pixabay) and for the images
 * they point at, run with the JDK alone. The app sends its requests here as to an HTTP proxy, so
 * each request names the API's host, which picks the API; answers are computed from the request
 * and the catalog file (categories with their number of wallpapers), in each API's envelope. Image
 * URLs point back at this server, which draws each image in a colour of its own and honours Range
 * (under /chunked/ instead of /img/ it sends the image whole, with no length).
 *
 * Run: java stubs/server/standin/ApiStandIn.java [port] [catalog]
 */
public final class ApiStandIn {

    /** Wallpapers in one adesk page. */
    static final int ADESK_PAGE = 10;

    private final List<String[]> catalog = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private String base;

    public ApiStandIn(Path catalogFile) throws IOException {
        for (String line : Files.readAllLines(catalogFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) catalog.add(line.split("\\|"));
        }
    }

    /** Starts serving on 127.0.0.1 at [port] (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        int actual = server.getAddress().getPort();
        base = "http://127.0.0.1:" + actual;
        return actual;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path catalog = Paths.get(args.length > 1 ? args[1] : "stubs/server/catalog.txt");
        System.out.println("API stand-in on 127.0.0.1:" + new ApiStandIn(catalog).start(port));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            Map<String, String> query = query(uri.getRawQuery());
            String path = uri.getPath();
            if (path.startsWith("/img/")) {
                image(exchange, path.substring(5));
            } else if (path.startsWith("/chunked/")) {
                // The same image from a server that knows neither Range nor the length.
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(imageData(path.substring(9)));
                }
            } else if (host.equals("service.aibizhi.adesk.com")) {
                json(exchange, 200, adesk(path, query));
            } else if (host.equals("wallpaper.apc.360.cn")) {
                json(exchange, 200, three(query));
            } else if (host.equals("pixabay.com")) {
                String answer = pixabay(query);
                if (answer == null) send(exchange, 400, "text/plain", "[ERROR 400] \"page\" is out of valid range.".getBytes(StandardCharsets.UTF_8), null);
                else json(exchange, 200, answer);
            } else {
                send(exchange, 404, "text/plain", new byte[0], null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private String adesk(String path, Map<String, String> query) {
        String[] parts = path.split("/");
        // /v1/wallpaper/category, /v1/vertical/category, /v1/<kind>/category/<id>/<kind>
        if (parts.length < 4 || !parts[3].equals("category")) return error("adesk", path);
        String channel = parts[2].equals("vertical") ? "adesk-vertical" : "adesk";
        if (parts.length == 4) {
            StringBuilder list = new StringBuilder();
            for (String[] c : categories(channel)) {
                list.append(list.length() == 0 ? "" : ",").append(String.format(
                        "{\"id\":\"%s\",\"name\":\"%s\",\"cover\":\"%s\",\"count\":%s}",
                        c[1], c[2], imageUrl(c, 0), c[3]));
            }
            return "{\"code\":0,\"msg\":\"success\",\"res\":{\"category\":[" + list + "]}}";
        }
        String[] category = find(channel, parts[4]);
        if (category == null) return error("adesk", parts[4]);
        int skip = number(query.get("skip"), 0);
        StringBuilder list = new StringBuilder();
        for (int i = skip; i < Math.min(skip + ADESK_PAGE, count(category)); i++) {
            String url = imageUrl(category, i);
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"id\":\"%s\",\"preview\":\"%s\",\"thumb\":\"%s\",\"wp\":\"%s\",\"tag\":[\"%s\",\"%s %d\"]}",
                    id(category, i), url, url, url, category[2], category[2], i + 1));
        }
        return "{\"code\":0,\"msg\":\"success\",\"res\":{\"" + parts[2] + "\":[" + list + "]}}";
    }

    private String three(Map<String, String> query) {
        String action = query.getOrDefault("a", "");
        if (action.equals("getAllCategories")) {
            StringBuilder list = new StringBuilder();
            for (String[] c : categories("360")) {
                list.append(list.length() == 0 ? "" : ",").append(String.format("{\"id\":\"%s\",\"name\":\"%s\"}", c[1], c[2]));
            }
            return "{\"errno\":\"0\",\"errmsg\":\"ok\",\"data\":[" + list + "]}";
        }
        String[] category = find("360", query.getOrDefault("cid", ""));
        if (!action.equals("getAppsByCategory") || category == null) return error("360", query.get("cid"));
        int start = number(query.get("start"), 0);
        int end = Math.min(start + number(query.get("count"), 10), count(category));
        StringBuilder list = new StringBuilder();
        for (int i = start; i < end; i++) {
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"cid\":\"%s\",\"pid\":\"%d\",\"url\":\"%s\",\"imgcut\":\"0\",\"dl_cnt\":\"%d\",\"fav_total\":\"%d\",\"c_t\":\"2020-01-01 00:00:00\",\"tempdata\":\"\"}",
                    category[1], i, imageUrl(category, i), i * 7, i * 3));
        }
        return "{\"errno\":\"0\",\"errmsg\":\"ok\",\"data\":[" + list + "]}";
    }

    /** Null when the page is past the results, which the real API answers with a plain 400. */
    private String pixabay(Map<String, String> query) {
        String[] category = find("pixabay", query.getOrDefault("q", ""));
        int total = category == null ? 0 : count(category);
        int perPage = number(query.get("per_page"), 20);
        int page = number(query.get("page"), 1);
        int start = (page - 1) * perPage;
        if (page > 1 && start >= total) return null;
        StringBuilder hits = new StringBuilder();
        for (int i = start; i < Math.min(start + perPage, total); i++) {
            String url = imageUrl(category, i);
            String user = "user" + (i % 3 + 1);
            hits.append(hits.length() == 0 ? "" : ",").append(String.format(
                    "{\"id\":%d,\"pageURL\":\"https://pixabay.com/photos/%s-%d/\",\"tags\":\"%s, photo %d\",\"previewURL\":\"%s\",\"webformatURL\":\"%s\",\"largeImageURL\":\"%s\",\"imageWidth\":360,\"imageHeight\":640,\"user\":\"%s\",\"userImageURL\":\"%s/img/avatar-%s.jpg\"}",
                    1000 + i, category[1], i, category[1], i + 1, url, url, url, user, base, user));
        }
        return "{\"total\":" + total + ",\"totalHits\":" + total + ",\"hits\":[" + hits + "]}";
    }

    private static String error(String api, String what) {
        String message = "no such category: " + what;
        return api.equals("360") ? "{\"errno\":\"404\",\"errmsg\":\"" + message + "\",\"data\":\"\"}"
                : "{\"code\":404,\"msg\":\"" + message + "\",\"res\":{}}";
    }

    private byte[] imageData(String name) {
        synchronized (images) {
            return images.computeIfAbsent(name, ApiStandIn::draw);
        }
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        byte[] data = imageData(name);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only a single range of the form from-to or from- is read. A suffix range such as
            // bytes=-500 makes parseInt fail on the empty start, and handle then answers 500,
            // whereas HTTP range requests ask for the last 500 bytes. A list of several ranges is
            // not split either.
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
            if (from >= data.length) {
                send(exchange, 416, "image/jpeg", new byte[0], "bytes */" + data.length);
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            send(exchange, 206, "image/jpeg", part, "bytes " + from + "-" + to + "/" + data.length);
        } else {
            send(exchange, 200, "image/jpeg", data, null);
        }
    }

    /** A 360x640 JPEG in a colour taken from the image's name. */
    private static byte[] draw(String name) {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, color.getRGB());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String[]> categories(String channel) {
        List<String[]> result = new ArrayList<>();
        for (String[] c : catalog) if (c[0].equals(channel)) result.add(c);
        return result;
    }

    private String[] find(String channel, String id) {
        for (String[] c : categories(channel)) if (c[1].equals(id)) return c;
        return null;
    }

    private static int count(String[] category) {
        return Integer.parseInt(category[3]);
    }

    private static String id(String[] category, int index) {
        return category[0] + "-" + category[1] + "-" + index;
    }

    private String imageUrl(String[] category, int index) {
        return base + "/img/" + id(category, index) + ".jpg";
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static void json(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body, String contentRange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (contentRange != null) exchange.getResponseHeaders().set("Content-Range", contentRange);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
