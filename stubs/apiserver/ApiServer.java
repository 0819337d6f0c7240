package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's own API server, which can't be had here: one HTTP server on 127.0.0.1
 * that reads requests the way platform.http sends them (common params and sign in the query, the
 * rest in the query, a form or a multipart body), checks the sign (MD5 of the sorted
 * "key=value&..." pairs) and the token, and answers the envelope {code, msg, data} that
 * HttpCallback parses. Its data lives in memory ({@link Store}), seeded from the JSON files beside
 * it; each area of the app registers its paths in its own *Routes class. Uploaded files are kept
 * in memory and served under /files/, web pages under /h5/.
 * <p>
 * Start: {@code ApiServer.start(port)} (0 picks a free port); it points the app at itself through
 * the system property core.AppConfig reads. {@code main} starts it on its own (port argument,
 * default 8421).
 */
public class ApiServer {

    /** Code that platform.http hands to HttpConfig.interceptor: the token is stale or missing. */
    public static final int CODE_TOKEN = 10000;
    public static final int CODE_SIGN = 10001;
    public static final int CODE_FAIL = 1;

    /** A path's handler; what it returns becomes the envelope's data. */
    public interface Route {
        Object handle(Request request) throws ApiException;
    }

    /** An answer with a non-zero code and the message the app shows. */
    public static class ApiException extends Exception {
        public final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public ApiException(String msg) {
            this(CODE_FAIL, msg);
        }
    }

    /** One file of a multipart body. */
    public static class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A parsed request: every parameter (query, form or multipart), its files and its user. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Part> files = new HashMap<>();
        /** The user whose token came with the request, or null. */
        public JSONObject user;

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public String require(String key, String msg) throws ApiException {
            String value = get(key).trim();
            if (value.isEmpty()) {
                throw new ApiException(msg);
            }
            return value;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String userId() {
            return user == null ? "" : user.getString("user_id");
        }
    }

    private static volatile ApiServer current;

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> loginRequired = new HashSet<>();
    private final HttpServer server;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        UserRoutes.register(this);
        SessionRoutes.register(this);
        PayRoutes.register(this);
        ProfileRoutes.register(this);
        LessonRoutes.register(this);
        LongLinkRoutes.register(this);
        TweetRoutes.register(this);
        WeixinRoutes.register(this);
    }

    /** Starts a fresh server with its seed data and points the app at it. */
    public static synchronized ApiServer start(int port) throws IOException {
        if (current != null) {
            current.stop();
        }
        ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        System.setProperty("ubabe.server", apiServer.getUrl());
        current = apiServer;
        return apiServer;
    }

    public static ApiServer get() {
        return current;
    }

    public void stop() {
        server.stop(0);
        if (current == this) {
            current = null;
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers a path; with login, a request without a live token gets CODE_TOKEN. */
    public void route(String path, boolean login, Route route) {
        routes.put(path, route);
        if (login) {
            loginRequired.add(path);
        }
    }

    /** Serves a path prefix with its own handler (a store that is not an API, e.g. an object store's PUT). */
    public void context(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    /** Keeps an uploaded file and returns the address it is served at. */
    public String saveFile(Part part) {
        String name = (store.files.size() + 1) + part.fileName.substring(Math.max(0, part.fileName.lastIndexOf('.')));
        store.files.put(name, part.data);
        return getUrl() + "/files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] file = store.files.get(path.substring("/files/".length()));
                send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            if (path.startsWith("/h5/")) {
                JSONObject page = store.find("pages", "name", path.substring("/h5/".length()));
                String html = page == null ? null : "<html><head><title>" + page.getString("title") + "</title></head><body>" + page.getString("body") + "</body></html>";
                send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(path);
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            readBody(exchange, request);
            JSONObject envelope = new JSONObject(true);
            try {
                Object data;
                synchronized (store) {
                    data = dispatch(request);
                }
                envelope.put("code", 0);
                envelope.put("msg", "ok");
                envelope.put("data", data == null ? new JSONObject() : data);
            } catch (ApiException e) {
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object dispatch(Request request) throws ApiException {
        Route route = routes.get(request.path);
        if (route == null) {
            throw new ApiException(404, "unknown path " + request.path);
        }
        if (!sign(request.params).equals(request.params.get("sign"))) {
            throw new ApiException(CODE_SIGN, "签名错误");
        }
        String token = request.get("token");
        if (!token.isEmpty()) {
            request.user = store.userByToken(token);
            if (request.user == null) {
                throw new ApiException(CODE_TOKEN, "登录已过期，请重新登录");
            }
        }
        if (request.user == null && loginRequired.contains(request.path)) {
            throw new ApiException(CODE_TOKEN, "请先登录");
        }
        return route.handle(request);
    }

    /** MD5 (lower-case hex) of every parameter but the sign, sorted by key, as "k=v&k=v". */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()), request);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        byte[] mark = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0) + boundary.length() + 2;
        while (start > boundary.length()) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, mark, headerEnd);
            if (headerEnd < 0 || end < 0) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, end);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.files.put(name, new Part(URLDecoder.decode(fileName, "UTF-8"), data));
            } else if (name != null) {
                request.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = end + mark.length + 2;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8421);
        System.out.println("API replacement listening on " + apiServer.getUrl());
    }
}
