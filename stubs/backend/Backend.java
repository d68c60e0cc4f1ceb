/*
 * Stands in for the app's backend servers: the news feed, the article cache, the live-TV API, the
 * menu sync, the push server, the banner images and click redirects, and the short links. It
 * serves what a JSON data file holds, on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS), and tells
 * the servers apart by the Host header, so the app reaches it without changing its URLs once its
 * host names resolve to 127.0.0.1 (see the hosts file beside this one).
 *
 * Run: java stubs/backend/Backend.java <data.json> <keystore.p12> <storepass>
 * Prints "backend ready" once both ports listen; logs each request on stderr.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    private static Map<String, Object> data;
    private static Path dir;
    // Live-TV view counts by video id, starting from each video's "views" in the data file.
    private static final Map<String, Long> views = new HashMap<>();
    // Registered push tokens: token -> {device_id, provider}.
    private static final Map<String, Map<String, Object>> tokens = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[0]).toAbsolutePath();
        dir = file.getParent();
        data = obj(new Json(Files.readString(file)).value());

        char[] pass = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File(args[1]), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("backend ready");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"))
                    .replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            // The app's HTTP client shares one context between its threads, so two requests made at
            // once can carry each other's Host header; over HTTPS the name the connection was opened
            // for (SNI) tells the server meant, as a separate server's address would.
            if (ex instanceof HttpsExchange https && https.getSSLSession() instanceof ExtendedSSLSession session) {
                for (SNIServerName name : session.getRequestedServerNames()) {
                    if (name instanceof SNIHostName sni) {
                        host = sni.getAsciiName().toLowerCase(Locale.ROOT);
                    }
                }
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Map<String, Object> reply = switch (host + path) {
                case "feeds.portal.example/index.php", "feeds.newstools.example/index.php" -> feed(p);
                case "cache.portal.example/index.php", "cache.newsportal.example/index.php" -> cache(p.get("alias"));
                case "www.newsportal.example/livetv/api.php" -> liveTv(p);
                case "tools.newstools.example/mobileappmenus/api/sync" -> menus(p.get("last_modified"));
                case "aws-sns-v1.newstools.example/fnpush.api.php" -> registerToken(p);
                case "aws-sns-v1.newstools.example/awsSns/refresh" -> refreshToken(p.get("token"));
                default -> null;
            };
            if (reply != null) {
                // Only a refused token registration carries "status": 0; it answers 400.
                int code = Integer.valueOf(0).equals(reply.get("status")) ? 400 : 200;
                send(ex, code, "application/json; charset=utf-8", Json.write(reply).getBytes(UTF_8));
                return;
            }
            if (host.equals("img.adsite.example") || host.equals("image.mediahub.example")) {
                Object image = obj(data.get("banners")).get(path);
                if (image != null && Files.isRegularFile(dir.resolve(image.toString()))) {
                    Path file = dir.resolve(image.toString());
                    String type = Files.probeContentType(file);
                    send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
                    return;
                }
            }
            if (host.equals("tools.adsite.example") || host.equals("tools.mediagroup.example")) {
                String location = str(obj(data.get("clicks")).get(path));
                if (location != null) {
                    ex.getResponseHeaders().set("Location", location);
                    send(ex, 302, "text/plain", new byte[0]);
                    return;
                }
            }
            String page = shortLinkPage(host + path);
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
                return;
            }
            send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    // Feed: the items whose id is above "items" (the last item id the app has) or whose pubDate
    // is after "version_date" (the last created date it has), grouped by catid, plus the new
    // markers, the running-text/ads string and the banner settings.
    private static Map<String, Object> feed(Map<String, String> p) {
        long lastId = toLong(p.get("items"));
        String lastDate = p.getOrDefault("version_date", "0");
        long maxId = lastId;
        String maxDate = lastDate;
        Map<Long, List<Object>> byCategory = new TreeMap<>();
        for (Object o : list(data.get("news"))) {
            Map<String, Object> news = obj(o);
            long id = toLong(news.get("id"));
            String date = String.valueOf(news.get("pubDate"));
            if (id > lastId || date.compareTo(lastDate) > 0) {
                Map<String, Object> item = new LinkedHashMap<>(news);
                item.remove("alias");
                item.remove("article");
                byCategory.computeIfAbsent(toLong(news.get("catid")), k -> new ArrayList<>()).add(item);
            }
            maxId = Math.max(maxId, id);
            if (date.compareTo(maxDate) > 0) {
                maxDate = date;
            }
        }
        List<Object> categories = new ArrayList<>();
        byCategory.forEach((catId, items) -> categories.add(map("id", catId, "items", items)));

        Map<String, Object> hot = obj(data.get("hotNews"));
        String hotNewsItems = (truthy(hot.get("show")) ? "1" : "0") + ";" + toLong(hot.get("color"))
                + ";" + (hot.get("adsStamp") == null ? "" : hot.get("adsStamp"));
        Map<String, Object> banner = data.get("banner") == null ? new LinkedHashMap<>() : obj(data.get("banner"));
        return map("categories", categories, "banner", banner,
                "lastItemsId", String.valueOf(maxId), "lastCreated", maxDate,
                "hotNewsItems", hotNewsItems, "hotNewsBody", hot.get("body") == null ? "" : hot.get("body"));
    }

    // Article cache: the article of the news item whose alias matches, with its revision.
    private static Map<String, Object> cache(String alias) {
        for (Object o : list(data.get("news"))) {
            Map<String, Object> news = obj(o);
            Map<String, Object> article = obj(news.get("article"));
            if (alias != null && alias.equals(aliasOf(news)) && article.containsKey("introtext")) {
                return map("status", 200, "article",
                        map("introtext", article.get("introtext"), "revision", toLong(article.get("revision"))));
            }
        }
        return map("status", 404, "error", "No cached article for alias '" + alias + "'");
    }

    // The alias the app asks for: "alias" when the data gives one, else the last path segment of
    // external_link without its leading part up to the first dash and without ".html".
    private static String aliasOf(Map<String, Object> news) {
        if (news.get("alias") != null) {
            return str(news.get("alias"));
        }
        String[] segments = String.valueOf(news.get("external_link")).split("/");
        String last = segments[segments.length - 1];
        int dash = last.indexOf('-');
        return dash < 0 ? null : last.substring(dash + 1).replace(".html", "");
    }

    // Live-TV API: mAction FBLive, videoViews (counts this view) or videos (paged).
    private static Map<String, Object> liveTv(Map<String, String> p) {
        String action = p.getOrDefault("mAction", "");
        if (action.equals("FBLive")) {
            Map<String, Object> live = obj(data.get("live"));
            if (!live.containsKey("link_url")) {
                return map("code", 404, "error", "No live stream");
            }
            return map("code", 200, "with_player", toLong(live.get("with_player")),
                    "data", map("link_url", live.get("link_url"), "description", live.get("description")));
        }
        List<Object> videos = list(data.get("videos"));
        if (action.equals("videoViews")) {
            int index = indexOfVideo(videos, p.get("mVideoId"));
            if (index < 0) {
                return map("code", 404, "error", "Unknown video '" + p.get("mVideoId") + "'");
            }
            Map<String, Object> video = obj(videos.get(index));
            long count;
            synchronized (views) {
                count = views.merge(str(video.get("id")), toLong(video.get("views")) + 1, (old, start) -> old + 1);
            }
            return map("code", 200, "data", map("views", count));
        }
        if (action.equals("videos")) {
            String cursor = p.getOrDefault("mNextPageId", "");
            int start = cursor.isEmpty() ? 0 : indexOfVideo(videos, cursor);
            if (start < 0) {
                return map("code", 400, "error", "Unknown page '" + cursor + "'");
            }
            long size = data.get("videoPageSize") == null ? 10 : Math.max(1, toLong(data.get("videoPageSize")));
            int end = (int) Math.min(videos.size(), start + size);
            List<Object> page = new ArrayList<>();
            for (Object o : videos.subList(start, end)) {
                Map<String, Object> v = obj(o);
                page.add(map("id", str(v.get("id")), "description", v.get("description"), "source", v.get("source"),
                        "link", v.get("link"), "thumbnail", v.get("thumbnail")));
            }
            Map<String, Object> result = map("videos", page);
            // The last page's nextPageId is JSON null.
            result.put("nextPageId", end < videos.size() ? str(obj(videos.get(end)).get("id")) : null);
            return map("code", 200, "data", result);
        }
        return map("code", 400, "error", "Unknown mAction '" + action + "'");
    }

    private static int indexOfVideo(List<Object> videos, String id) {
        for (int i = 0; i < videos.size(); i++) {
            if (String.valueOf(obj(videos.get(i)).get("id")).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    // Menu sync: the three cell menus and the slide menus updated or deleted after last_modified.
    private static Map<String, Object> menus(String lastModified) {
        Map<String, Object> menus = obj(data.get("menus"));
        List<Object> slideMenus = new ArrayList<>();
        for (Object o : list(menus.get("slide_menus"))) {
            Map<String, Object> menu = obj(o);
            if (lastModified == null || String.valueOf(menu.get("updated_at")).compareTo(lastModified) > 0
                    || (menu.get("deleted_at") != null && str(menu.get("deleted_at")).compareTo(lastModified) > 0)) {
                slideMenus.add(menu);
            }
        }
        return map("first_cell_menu", menus.get("first_cell_menu"), "second_cell_menu", menus.get("second_cell_menu"),
                "third_cell_menu", menus.get("third_cell_menu"), "slide_menus", slideMenus);
    }

    // Push server: stores the token with its device id and provider.
    private static Map<String, Object> registerToken(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            return map("status", 0, "msg", "Missing token.");
        }
        synchronized (tokens) {
            tokens.put(token, map("device_id", p.get("device_id"), "provider", p.get("provider")));
        }
        return map("status", 1, "msg", "Token registered.");
    }

    // Push server: says whether the token is registered.
    private static Map<String, Object> refreshToken(String token) {
        synchronized (tokens) {
            Map<String, Object> registered = tokens.get(token);
            return map("msg", registered == null ? "Token is not registered." : "Token is registered ("
                    + registered.get("provider") + ", device " + registered.get("device_id") + ").");
        }
    }

    // Short links: the page of the news item whose short_link is this host and path.
    private static String shortLinkPage(String hostAndPath) {
        for (Object o : list(data.get("news"))) {
            Map<String, Object> news = obj(o);
            String link = String.valueOf(news.get("short_link")).replaceFirst("^\\w+://", "").replaceAll("/$", "");
            if (link.equalsIgnoreCase(hostAndPath.replaceAll("/$", ""))) {
                Object body = obj(news.get("article")).get("introtext");
                return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(news.get("title"))
                        + "</title></head>\n<body><h1>" + html(news.get("title")) + "</h1>\n"
                        + (body != null ? body : "<p>" + html(news.get("description")) + "</p>") + "\n</body></html>\n";
            }
        }
        return null;
    }

    private static String html(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Query parameters plus, for a form post, the body's parameters.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
        }
        return p;
    }

    private static void decode(String raw, Map<String, String> p) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        System.err.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) { // absent in the data: left out of the reply
                m.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static long toLong(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean truthy(Object o) {
        return Boolean.TRUE.equals(o) || (o instanceof Number && ((Number) o).longValue() != 0);
    }

    // A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, integers as Long, other
    // numbers as Double) and writer.
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        /**
         * Reads a single value and leaves any text after it unread, where a standard JSON parser
         * would reject trailing content after the top-level value.
         */
        Object value() {
            skipSpace();
            char c = peek();
            if (c == '{' || c == '[') {
                char close = c == '{' ? '}' : ']';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                skipSpace();
                while (peek() != close) {
                    if (close == '}') {
                        String key = string();
                        skipSpace();
                        expect(':');
                        m.put(key, value());
                    } else {
                        l.add(value());
                    }
                    skipSpace();
                    if (peek() != close) {
                        // A comma followed directly by the closing bracket ends the loop, so
                        // "[1,]" and "{\"a\":1,}" are accepted here, unlike standard JSON, which
                        // rejects a trailing comma.
                        expect(',');
                        skipSpace();
                    }
                }
                i++;
                return close == '}' ? m : l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            // Any run of sign, digit, dot and exponent characters is taken as the number, so forms
            // that standard JSON rejects, such as "+1" or "1.", still parse when Double.valueOf
            // accepts them ("+1" gives 1.0).
            while ("+-0123456789.eE".indexOf(peek()) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw error("a value");
            }
            // An integer outside the long range matches the pattern but makes Long.valueOf throw
            // NumberFormatException, whereas standard JSON puts no limit on integer size.
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    // An escape letter other than b, f, n, r, t or u is kept as the bare
                    // character, so "\x" reads as "x"; standard JSON accepts only the listed
                    // escapes plus quote, backslash and slash.
                    b.append("bfnrt".indexOf(e) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(e)) : e);
                }
            }
        }

        private char peek() {
            return i < s.length() ? s.charAt(i) : '\0';
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error("'" + c + "'");
            }
            i++;
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException error(String expected) {
            return new IllegalArgumentException("JSON: expected " + expected + " at offset " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map || v instanceof List) {
                boolean isMap = v instanceof Map;
                b.append(isMap ? '{' : '[');
                String sep = "";
                for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                    b.append(sep);
                    sep = ",";
                    if (isMap) {
                        quote(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                        b.append(':');
                        o = ((Map.Entry<?, ?>) o).getValue();
                    }
                    write(b, o);
                }
                b.append(isMap ? '}' : ']');
            } else if (v instanceof String) {
                quote(b, (String) v);
            } else {
                b.append(v);
            }
        }

        private static void quote(StringBuilder b, String text) {
            b.append('"');
            for (char c : text.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
