// Stand-in for the app's video web API (http://videos.example/api/...): a small HTTP server that
// reads its categories and videos from a data file (stubs/api/videos.tsv) and computes every answer
// from it. It also answers as an HTTP proxy, so the app's URLs stay as they are when the JVM's
// http.proxyHost/http.proxyPort point at it. Images (/img/NAME.png) are plain coloured rectangles.
// Alone: java stubs/api/videoapi/VideoApiServer.java [port] [data file]
package videoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class VideoApiServer {

    static final int PAGE_SIZE = 25;
    static final int RANDOM_COUNT = 10;
    static final String HOST = "http://videos.example";

    private static final String[] CATEGORY_FIELDS = {"Id", "Name", "ParentId", "CategoryOrder", "isHeading"};
    private static final String[] VIDEO_FIELDS = {"ID", "ChannelID", "Playlist", "Title", "Description",
            "ViewCount", "LikeCount", "DislikeCount", "PublishedAt", "ChannelTitle", "DurationSec", "Categories"};

    private final List<Map<String, String>> _categories = new ArrayList<>();
    private final List<Map<String, String>> _videos = new ArrayList<>();
    private final Map<String, AtomicInteger> _requests = new ConcurrentHashMap<>();
    private final HttpServer _server;

    public VideoApiServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t", -1);
            if (cells[0].equals("C")) {
                _categories.add(record(CATEGORY_FIELDS, cells));
            } else if (cells[0].equals("V")) {
                _videos.add(record(VIDEO_FIELDS, cells));
            }
        }
        // Newest first: the order of every video answer but popularity and chance.
        _videos.sort(Comparator.comparing((Map<String, String> v) -> v.get("PublishedAt")).reversed());
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this::handle);
        _server.setExecutor(Executors.newFixedThreadPool(4));
        _server.start();
    }

    public int port() {
        return _server.getAddress().getPort();
    }

    /** How many requests have come for this path, such as "/api/videos/getrandom". */
    public int requestCount(String path) {
        return _requests.getOrDefault(path, new AtomicInteger()).get();
    }

    public void stop() {
        _server.stop(0);
    }

    private static Map<String, String> record(String[] fields, String[] cells) {
        Map<String, String> record = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            record.put(fields[i], cells[i + 1]);
        }
        return record;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        _requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        switch (path) {
        case "/api/categories/get":
            body = categoriesJson().getBytes(StandardCharsets.UTF_8);
            break;
        case "/api/videos/get":
            body = videosJson(page(search(query.get("categoryid"), query.get("searchText")),
                    query.get("pageNumber"), PAGE_SIZE)).getBytes(StandardCharsets.UTF_8);
            break;
        case "/api/videos/getmostrecent":
            body = videosJson(page(_videos, query.get("pageNumber"), Integer.parseInt(query.getOrDefault("pageSize",
                    String.valueOf(PAGE_SIZE))))).getBytes(StandardCharsets.UTF_8);
            break;
        case "/api/videos/getmostpopular":
            List<Map<String, String>> popular = new ArrayList<>(_videos);
            popular.sort(Comparator.comparing((Map<String, String> v) -> Long.parseLong(v.get("ViewCount"))).reversed());
            body = videosJson(page(popular, "1", PAGE_SIZE)).getBytes(StandardCharsets.UTF_8);
            break;
        case "/api/videos/getrandom":
            List<Map<String, String>> shuffled = new ArrayList<>(_videos);
            Collections.shuffle(shuffled);
            body = videosJson(page(shuffled, "1", RANDOM_COUNT)).getBytes(StandardCharsets.UTF_8);
            break;
        default:
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                body = image(path);
                type = "image/png";
            } else {
                body = "[]".getBytes(StandardCharsets.UTF_8);
                status = 404;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** Videos of the category (all when it is empty) whose title or description holds every word. */
    private List<Map<String, String>> search(String categoryId, String searchText) {
        String text = searchText == null || searchText.equals("null") ? "" : searchText;
        List<String> words = Arrays.stream(text.toLowerCase(Locale.ROOT).split("[+\\s]+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toList());
        return _videos.stream()
                .filter(v -> categoryId == null || categoryId.isEmpty()
                        || Arrays.asList(v.get("Categories").split(",")).contains(categoryId))
                .filter(v -> {
                    String haystack = (v.get("Title") + " " + v.get("Description")).toLowerCase(Locale.ROOT);
                    return words.stream().allMatch(haystack::contains);
                })
                .collect(Collectors.toList());
    }

    /** Pages count from 1; page 0 or none gives the first page, a page past the end none. */
    private static List<Map<String, String>> page(List<Map<String, String>> list, String pageNumber, int size) {
        int page = pageNumber == null ? 1 : Math.max(1, Integer.parseInt(pageNumber));
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private String categoriesJson() {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> c : _categories) {
            boolean heading = c.get("isHeading").equals("1");
            json.append(json.length() > 1 ? "," : "").append('{')
                    .append("\"Id\":").append(c.get("Id"))
                    .append(",\"Name\":").append(quote(c.get("Name")))
                    .append(",\"ParentId\":").append(c.get("ParentId"))
                    .append(",\"CategoryOrder\":").append(c.get("CategoryOrder"))
                    .append(",\"IconUrl\":").append(quote(heading ? "" : HOST + "/img/category-" + c.get("Id") + ".png"))
                    .append(",\"isHeading\":").append(c.get("isHeading"))
                    .append('}');
        }
        return json.append(']').toString();
    }

    private static String videosJson(List<Map<String, String>> videos) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> v : videos) {
            json.append(json.length() > 1 ? "," : "").append('{');
            for (String field : new String[] {"ID", "ChannelID", "Playlist", "Title", "Description", "ViewCount",
                    "LikeCount", "DislikeCount", "PublishedAt", "ChannelTitle"}) {
                json.append(quote(field)).append(':').append(quote(v.get(field))).append(',');
            }
            json.append("\"Thumb\":").append(quote(HOST + "/img/thumb-" + v.get("ID") + ".png"))
                    .append(",\"ChannelLogo\":").append(quote(HOST + "/img/channel-" + v.get("ChannelID") + ".png"))
                    .append(",\"DurationSec\":").append(v.get("DurationSec"))
                    .append(",\"Categories\":[").append(v.get("Categories")).append("]}");
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                quoted.append('\\').append(ch);
            } else if (ch < 0x20) {
                quoted.append(String.format("\\u%04x", (int) ch));
            } else {
                quoted.append(ch);
            }
        }
        return quoted.append('"').toString();
    }

    /** A solid rectangle whose colour follows the image's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = (path.hashCode() & 0x7F7F7F) + 0x404040;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/api/videos.tsv");
        VideoApiServer server = new VideoApiServer(port, data);
        System.out.println("Video API stand-in on 127.0.0.1:" + server.port()
                + " (point http.proxyHost=127.0.0.1 http.proxyPort=" + server.port() + " at it)");
    }
}
