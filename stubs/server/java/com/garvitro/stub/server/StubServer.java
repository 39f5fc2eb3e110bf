package com.garvitro.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the company server (see README): an HTTP server on 127.0.0.1 at a free port that
 * answers the app's login, sync and online-service calls from an in-memory {@link Store} seeded
 * from seed.json. Replies are built from the store and the request; user name, password and token
 * are checked.
 */
public class StubServer {

    /** One endpoint: gets the parsed request, returns a JSONObject, JSONArray or byte[] body. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Raised by {@link #auth}; answered with the text the app takes for a lost session. */
    static class AuthFail extends Exception {
        AuthFail(String m) {
            super(m);
        }
    }

    /** A parsed request: normalised path, query, form or multipart fields, uploaded files. */
    static class Req {
        String method, path;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>(), headers = new HashMap<>(), fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        /** A form field, else a query parameter, else null. */
        String p(String k) {
            return form.containsKey(k) ? form.get(k) : query.get(k);
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null || v.isEmpty() ? def : v;
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(p(k).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private String url;

    private StubServer(Store store) {
        this.store = store;
    }

    /** Loads seed.json from the class path and starts serving on 127.0.0.1 at a free port. */
    public static StubServer start() throws Exception {
        StubServer s = new StubServer(new Store());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.url = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        s.store.baseUrl = s.url;
        new Login(s).register(s.routes);
        new Download(s).register(s.routes);
        new Upload(s).register(s.routes);
        Services services = new Services(s);
        new PartyBusiness(s, new Download(s)).registerRoutes(s.routes);
        s.routes.put("ws/sync/get", services::dispatch);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    /** Base address in the form the app joins paths to, e.g. "http://127.0.0.1:40123/". */
    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * The user a sync call is made for: user name and token come in the query (form posts) or as
     * Base64 headers (GET retry), and the token must be the one issued to that user.
     */
    String auth(Req r) throws AuthFail {
        String user = r.query.get("userName"), token = r.query.get("token");
        if (user == null && r.headers.containsKey("username")) {
            user = new String(Base64.getDecoder().decode(r.headers.get("username")), StandardCharsets.UTF_8);
            token = new String(Base64.getDecoder().decode(r.headers.get("token")), StandardCharsets.UTF_8);
        }
        if (user == null || token == null || !store.validToken(user, token)) {
            throw new AuthFail("Unauthorized Response: This request requires HTTP authentication");
        }
        return store.user(user).optString("userName");
    }

    /** The reply envelope JsonResponse reads: success, message, reasonCode. */
    static JSONObject reply(boolean success, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("success", success);
            o.put("message", message);
            o.put("reasonCode", success ? "" : message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = parse(ex);
            Handler h = routes.get(r.path);
            Object result;
            if (h == null && r.path.startsWith("files/")) {
                result = store.file(r.path);
                type = r.path.endsWith(".html") ? "text/html" : "application/octet-stream";
            } else if (h == null) {
                result = null;
            } else {
                try {
                    result = h.handle(r);
                } catch (AuthFail a) {
                    result = reply(false, a.getMessage());
                }
            }
            if (result == null) {
                status = 404;
                out = ("{\"success\":false,\"message\":\"No such resource " + r.path + "\"}").getBytes(StandardCharsets.UTF_8);
                System.err.println("StubServer: 404 " + r.method + " " + r.path);
            } else {
                out = result instanceof byte[] ? (byte[]) result : result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            status = 500;
            out = ("{\"success\":false,\"message\":\"" + t.toString().replace('"', '\'') + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception ignore) {
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        // The app joins "http://host/" and "/ws/sync/getData", so the request line reads
        // "//ws/sync/getData", which URI takes for an authority; repeated slashes collapse.
        java.net.URI uri = ex.getRequestURI();
        String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
        path = path.replaceAll("/+", "/");
        r.path = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9), r);
        } else if (ct != null && ct.startsWith("application/json")) {
            r.form.put("json", new String(body, StandardCharsets.UTF_8));
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(lenient(k), lenient(v));
        }
    }

    /** URL-decodes, keeping the raw text when it is not valid encoding (the app sends some raw). */
    static String lenient(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) {
                r.files.put(name, data);
                r.fileNames.put(name, file);
            } else if (name != null) {
                r.form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A JSONArray of the items, in order. */
    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }
}
