// A stand-in for the app's own web API, for running and testing the app here: the HTTP server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers every path of the app's web API by its last segment, whatever host the app names;
 * serves the data files under /files/ and a plain HTML page for any other GET.
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private StubServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.base());
    }

    /** Starts on localhost (port 0: any free port) with a fresh copy of the data. */
    public static StubServer start(int port) {
        try {
            Api api = new Api(Paths.get(System.getProperty("stubs.data", "stubs/server/data")));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, pool, api);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** What the server holds for this user name (password, token, owned course ids, settings...), or null. */
    public Map<String, Object> user(String username) {
        return api.userByName(username);
    }

    /**
     * What the server stored, oldest first, each with user_id and at: kind "sync" (sync_book),
     * "answers" (SetAnswersTrainers), "survey" (SetSurveyResult), "purchases", "mail", "forgot", "flags".
     */
    public List<Map<String, String>> records(String kind) {
        return api.records(kind);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/files/")) {
                byte[] body = api.file(name);
                if (body == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(name), body);
                return;
            }
            Map<String, String> form = form(ex.getRequestURI().getRawQuery());
            form.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object reply = api.call(name, form, base());
            if (reply == null)
                send(ex, 200, "text/html; charset=utf-8", api.page(name, form).getBytes(StandardCharsets.UTF_8));
            else if (reply instanceof String)
                send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 200, "application/json; charset=utf-8", Api.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String contentType(String name) {
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
