// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the HTTP(S) front. Listens on 127.0.0.1 (80 http, 443 https, 21111 https app store, 8006/8007/8008
// http picture/face services), reads the gateway's request forms (encrypted {"s","o"} JSON, the login
// module's raw {"c","k","t"} JSON, form posts with "inputString", the app store's plain JSON, avatar
// GETs) and answers from the store through Funcs.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackEnd {
    /** Plain HTTP ports: the gateway/portal hosts (80), plate recognition (8006), picture upload (8007), face check (8008). */
    static final int[] HTTP_PORTS = {80, 8006, 8007, 8008};
    /** HTTPS ports: the https gateway/cdn/photo hosts (443), the app store (21111). */
    static final int[] HTTPS_PORTS = {443, 21111};

    private static Store store;
    private static Funcs funcs;
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService pool;

    private BackEnd() {
    }

    /** JVM-wide key under which the running instance leaves its stop action (Robolectric loads this class once per sandbox). */
    private static final String RUNNING = "backend.BackEnd.running";
    private static final Runnable STOPPER = BackEnd::stop;

    /**
     * Starts listening (idempotent) and returns. Also makes this JVM trust the back end's TLS certificate.
     * An instance started by this class in another class loader (another Robolectric sandbox) is stopped
     * first, so each sandbox gets its own store, fresh from the seed.
     */
    public static synchronized void start() {
        if (!servers.isEmpty()) {
            return;
        }
        Object previous = System.getProperties().get(RUNNING);
        if (previous instanceof Runnable && previous != STOPPER) {
            ((Runnable) previous).run();
        }
        File root = projectRoot();
        File seed = new File(System.getProperty("backend.seed", new File(root, "stubs/server/seed").getPath()));
        store = Store.load(seed);
        funcs = new Funcs(store);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        try {
            Tls tls = Tls.setUp(new File(root, "target/backend"), hostsFile(root));
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            for (int port : HTTP_PORTS) {
                HttpServer s = HttpServer.create(new InetSocketAddress(lo, port), 50);
                serve(s);
            }
            for (int port : HTTPS_PORTS) {
                HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, port), 50);
                s.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext));
                serve(s);
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("back end could not start: " + e, e);
        }
        System.getProperties().put(RUNNING, STOPPER);
    }

    private static void serve(HttpServer s) {
        s.createContext("/", BackEnd::handle);
        s.setExecutor(pool);
        s.start();
        servers.add(s);
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        System.getProperties().remove(RUNNING, STOPPER);
    }

    /** The running store (null before the first start). */
    public static synchronized Store store() {
        return store;
    }

    static File projectRoot() {
        String given = System.getProperty("backend.root");
        if (given != null) {
            return new File(given);
        }
        File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File f = d; f != null; f = f.getParentFile()) {
            if (new File(f, "stubs/server/seed").isDirectory()) {
                return f;
            }
        }
        return d;
    }

    static File hostsFile(File root) {
        String p = System.getProperty("jdk.net.hosts.file");
        return p != null ? new File(p) : new File(root, "stubs/hosts");
    }

    // ---- request handling ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply = route(ex, new String(body, StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            byte[] msg = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(msg);
            }
        } finally {
            ex.close();
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(String s) {
            return new Reply(200, "application/json;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".html") ? "text/html;charset=UTF-8" : p.endsWith(".pdf") ? "application/pdf"
                : p.endsWith(".gif") ? "image/gif" : p.endsWith(".amr") ? "audio/amr" : p.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
    }

    private static Reply route(HttpExchange ex, String body) {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        Map<String, String> query = Wire.parseForm(uri.getRawQuery());
        String apiId = ex.getRequestHeaders().getFirst("apiID");
        String userKey = ex.getRequestHeaders().getFirst("userKey");

        // the app store's version check: plain JSON in, plain JSON out
        if (path.toLowerCase().contains("checkappversion")) {
            JSONObject params = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject(new java.util.HashMap<>(query));
            return Reply.json(funcs.appStoreVersion(params).toJSONString());
        }
        // uploaded files (SvcApi-Upload2 / UploadImgs): <any host>/Notice/<stored name>
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/Notice/")) {
            byte[] file = store.file(path.substring("/Notice/".length()));
            if (file != null) {
                return new Reply(200, contentType(path), file);
            }
            return new Reply(404, "text/plain;charset=UTF-8", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
        }
        // the pages and files of the in-app web screens (backend.Web), by their path
        if ("GET".equals(ex.getRequestMethod()) && store.file(path) != null) {
            return new Reply(200, contentType(path), store.file(path));
        }
        // the licence-plate recognition service (AuditScanFrg): plate read from the posted picture
        if (ex.getLocalAddress().getPort() == 8006 && path.equals("/lpr")) {
            return Reply.json(Parking.lpr(store, body));
        }
        Map<String, String> form = new java.util.LinkedHashMap<>(query);
        if (body.trim().startsWith("{")) {
            JSONObject json = JSON.parseObject(body, Feature.OrderedField);
            if (json.containsKey("s")) {
                return Reply.json(funcs.encrypted(json, apiId, userKey));
            }
            if (json.containsKey("c") && json.containsKey("k")) {
                return Reply.json(funcs.loginModule(json));
            }
            // an unencrypted JSON body of params
            for (String k : json.keySet()) {
                form.put(k, json.getString(k));
            }
        } else if (type.contains("x-www-form-urlencoded") || body.contains("=")) {
            form.putAll(Wire.parseForm(body));
        }
        if (form.containsKey("inputString")) {
            form.putAll(Wire.parseForm(form.remove("inputString")));
        }
        // the translation service (TransApi): q, from, to, appid, salt, sign
        if (path.equals(Translate.PATH)) {
            return Reply.json(Translate.answer(store, form));
        }
        // avatar pictures: the photo URLs (userno/UserNo = URL-encoded AES of the EmpNo) and getByte() form posts
        String userNo = form.containsKey("userno") ? form.get("userno") : form.get("UserNo");
        if (!form.containsKey("Func") && (userNo != null || path.toLowerCase().contains("photo"))) {
            return new Reply(200, "image/png", funcs.avatar(userNo));
        }
        if (form.containsKey("Func")) {
            return Reply.json(funcs.plain(new JSONObject(new java.util.LinkedHashMap<>(form)), apiId));
        }
        if (ex.getLocalAddress().getPort() != 80 && ex.getLocalAddress().getPort() != 443 || !form.isEmpty()) {
            return Reply.json(funcs.service(ex.getLocalAddress().getPort(), path, form, body));
        }
        return new Reply(404, "text/plain;charset=UTF-8", ("no such resource: " + path).getBytes(StandardCharsets.UTF_8));
    }
}
