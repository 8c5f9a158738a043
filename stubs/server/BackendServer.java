/*
 * Stands in for the app's own HTTP API (the /native, /call and /thirdpart services behind
 * config/ApiUrls and config/ServerConfig), which can't be had. A small working replacement: the
 * JDK's HTTP server on 127.0.0.1, state in memory seeded from made-up data in server/data, each
 * answer computed from the request and that state in the envelope the app's request classes read.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Start with {@link #start(int)} (0 = any free port), point the app at {@link #address()}, read
 * what happened through {@link #state()}, end with {@link #stop()}. Routes are added area by area
 * by the *Routes classes listed in the constructor.
 */
public class BackendServer {

    /** One route: method, prefix ("/native", "/call", "/thirdpart", "/files", or null), path pattern. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A non-envelope answer (an image, a raw JSON body such as a payment charge). */
    public static class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An error answer: 400 {"error":code,"message":text} (or the /call form), 401, 404 ... */
    public static class ApiException extends RuntimeException {
        final int status;
        final String code;

        public ApiException(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        public static ApiException bad(String code, String message) {
            return new ApiException(400, code, message);
        }
    }

    private static class Route {
        final String method;
        final String prefix;
        final String[] segments;
        final Handler handler;

        Route(String method, String prefix, String pattern, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.segments = pattern.substring(1).split("/", -1);
            this.handler = handler;
        }
    }

    /** Null fields are left out: the app's org.json would read a JSON null as the text "null". */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    static final String[] PREFIXES = {"/native", "/call", "/thirdpart", "/files"};

    private final State state;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    public BackendServer() {
        this.state = new State();
        BootRoutes.register(this);
        AuthRoutes.register(this);
        HomeRoutes.register(this);
        WelfareRoutes.register(this);
        InsuranceRoutes.register(this);
        InsRecRoutes.register(this);
        InsFormRoutes.register(this);
        HosDocRoutes.register(this);
        ContentRoutes.register(this);
        ApptRoutes.register(this);
        UploadRoutes.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base the app stores as its host (api_host_key), e.g. http://127.0.0.1:40123. */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String prefix, String pattern, Handler handler) {
        routes.add(new Route(method, prefix, pattern, handler));
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendServer listening on " + server.address()
                + " (store this as api_host_key in yg_config)");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String prefix = null;
        String fullPath = exchange.getRequestURI().getPath();
        for (String p : PREFIXES) {
            if (fullPath.startsWith(p + "/")) {
                prefix = p;
            }
        }
        Req req = null;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        try {
            req = new Req(exchange, state, prefix, prefix == null ? fullPath : fullPath.substring(prefix.length()));
            state.seen(req);
            Object result;
            synchronized (state) {
                result = dispatch(req);
            }
            if (result instanceof Raw) {
                contentType = ((Raw) result).contentType;
                body = ((Raw) result).body;
            } else {
                body = GSON.toJson(envelope(prefix, result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiException e) {
            status = "/call".equals(prefix) && e.status == 400 ? 200 : e.status;
            body = GSON.toJson(error(prefix, e)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(error(prefix, new ApiException(500, "E_SERVER", String.valueOf(e)))).getBytes(StandardCharsets.UTF_8);
        }
        state.log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The route with the fewest ":param" segments among those matching method and path. */
    private Object dispatch(Req req) throws Exception {
        String[] parts = req.path.substring(1).split("/", -1);
        Route best = null;
        int bestParams = Integer.MAX_VALUE;
        boolean pathKnown = false;
        for (Route route : routes) {
            if (Objects.equals(route.prefix, req.prefix) && route.segments.length == parts.length) {
                int params = 0;
                boolean match = true;
                for (int i = 0; i < parts.length && match; i++) {
                    if (route.segments[i].startsWith(":")) {
                        params++;
                    } else {
                        match = route.segments[i].equals(parts[i]);
                    }
                }
                if (match) {
                    pathKnown = true;
                    if (route.method.equals(req.method) && params < bestParams) {
                        best = route;
                        bestParams = params;
                    }
                }
            }
        }
        if (best == null) {
            throw new ApiException(pathKnown ? 405 : 404, "E_NOT_FOUND", req.method + " " + req.path + " is not served");
        }
        for (int i = 0; i < parts.length; i++) {
            if (best.segments[i].startsWith(":")) {
                req.pathParams.put(best.segments[i].substring(1), parts[i]);
            }
        }
        return best.handler.handle(req);
    }

    /** /call: {"code":0,"msg":"ok","data":...}; /native and /thirdpart: {"data":...}. */
    private static JsonObject envelope(String prefix, Object result) {
        JsonObject json = new JsonObject();
        if ("/call".equals(prefix)) {
            json.addProperty("code", 0);
            json.addProperty("msg", "ok");
        }
        json.add("data", GSON.toJsonTree(result));
        return json;
    }

    private static JsonObject error(String prefix, ApiException e) {
        JsonObject json = new JsonObject();
        if ("/call".equals(prefix) && e.status == 400) {
            // 2000001-2999999 is the range CustomHttpResponseListener shows to the user.
            json.addProperty("code", 2000400);
            json.addProperty("msg", e.getMessage());
        } else {
            json.addProperty("error", e.code);
            json.addProperty("message", e.getMessage());
        }
        return json;
    }
}
