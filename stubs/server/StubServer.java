/*
 * Stand-in for the school platform's REST services that the app talks to: uc (accounts, login,
 * users, sms), eschool (app modules, home, news, announcements), bpm (approvals), cs (file
 * upload and download), vedu (video courses) and zone/sday (school circle). All of them are
 * served on one localhost host:port, at the URLs the app builds:
 * http://<host>/api/<module>/<version>/<path> (see RESTUtil; AppConfig.SERVER_HOST points every
 * host here). Data lives in memory, seeded from stubs/server/school.json (or the file named by
 * the system property stub.seed). Photos, files and web pages it hands out point back at itself
 * (/files/<name>, /pages/<kind>/<id>).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Router router = new Router();
    private static volatile StubServer started;

    private StubServer(int port) throws IOException {
        this.store = Store.load(System.getProperty("stub.seed", "stubs/server/school.json"));
        UcApi.register(router, store);
        EschoolApi.register(router, store);
        ZoneApi.register(router, store);
        SpaceApi.register(router, store);
        CsApi.register(router, store);
        VeduApi.register(router, store);
        ImApi.register(router, store);
        MyApi.register(router, store);
        OfficialDocApi.register(router, store);
        LeaveApi.register(router, store);
        RoomsApi.register(router, store);
        // before RollCallApi: its teachers/{accountId}/classes would take teachers/mine/classes
        GradesApi.register(router, store);
        RollCallApi.register(router, store);
        HomeFeaturesApi.register(router, store);
        AttendanceApi.register(router, store);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
    }

    /**
     * Starts a server on the loopback address; port 0 takes any free port.
     */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            started = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
    }

    /** The server start() started last in this JVM; tests reach its data through it. */
    public static StubServer started() {
        return started;
    }

    /** A top-level object of the seed, live: a change (e.g. to "app") is served from the next call on. */
    public JsonObject seedSection(String name) {
        synchronized (store) {
            return store.section(name);
        }
    }

    /** The files clients uploaded (crash logs among them). */
    public File[] uploads() {
        synchronized (store) {
            return store.uploadDir.listFiles();
        }
    }

    /** A copy of the live rows of a collection (e.g. "feedback"), for tests to read what clients stored. */
    public JsonArray rows(String collection) {
        synchronized (store) {
            JsonArray out = new JsonArray();
            for (JsonObject row : store.list(collection)) {
                out.add(row.deepCopy());
            }
            return out;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (store) {
            store.deleteUploads();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StubServer server = start(port);
        System.out.println("stub server listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void dispatch(HttpExchange ex) {
        try {
            Req req = new Req(ex, getPort());
            Object result;
            try {
                Router.Match match = router.find(ex.getRequestMethod(), ex.getRequestURI().getPath());
                if (match == null) {
                    throw new ApiError(404, 40440400, "请求的资源不存在",
                            "no route for " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                }
                req.pathVars = match.vars;
                req.body(); // read before the lock, so a stalled upload holds up no other call
                synchronized (store) {
                    result = match.handler.handle(req);
                }
            } catch (ApiError e) {
                sendError(ex, req, e);
                return;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(ex, raw.status, raw.contentType, raw.body);
            } else {
                JsonElement json = result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result);
                send(ex, 200, "application/json;charset=UTF-8",
                        GSON.toJson(absolutize(json, req.baseUrl())).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                JsonObject body = errorBody(50050000, "服务器内部错误", String.valueOf(t));
                send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, Req req, ApiError e) throws IOException {
        JsonObject body = errorBody(e.code, e.getMessage(), e.develMsg);
        send(ex, e.status, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The error body the app parses (ErrorResp): code, requestId, errorMsg, develMsg. */
    private static JsonObject errorBody(int code, String errorMsg, String develMsg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("requestId", UUID.randomUUID().toString());
        body.addProperty("errorMsg", errorMsg);
        body.addProperty("develMsg", develMsg);
        return body;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * Paths of this server's own files and pages ("/files/..", "/pages/..") are stored relative
     * and turned into full URLs on the host the client called.
     */
    static JsonElement absolutize(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), absolutize(entry.getValue(), base));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(absolutize(item, base));
            }
            return out;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isString() && (p.getAsString().startsWith("/files/") || p.getAsString().startsWith("/pages/"))) {
            return new JsonPrimitive(base + p.getAsString());
        }
        return p;
    }

    /** A reply that is not JSON: a file or a page. */
    static class Raw {
        final int status;
        final String contentType;
        final byte[] body;

        Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
