/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): one request as the
 * handlers read it, with the app's headers (X-Auth-Token, X-City, X-Page-Cursor, X-Page-Count).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

public class Req {

    public final String method;
    /** "/native", "/call", "/thirdpart", "/files", or null for any other path. */
    public final String prefix;
    /** The path after the prefix, e.g. "/auth/local/signin". */
    public final String path;
    public final String uri;
    public final String host;
    /** Header names as sent (case-insensitive lookup through header()). */
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Query parameters, then the top-level fields of a JSON object body, as strings. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> pathParams = new LinkedHashMap<>();
    public final byte[] bodyBytes;
    public final String bodyText;
    /** The parsed body, or null when it is empty or not JSON. */
    public final JsonElement body;
    final State state;

    Req(HttpExchange exchange, State state, String prefix, String path) throws IOException {
        this.state = state;
        this.method = exchange.getRequestMethod();
        this.prefix = prefix;
        this.path = path;
        this.uri = exchange.getRequestURI().toString();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        this.host = header("Host");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            putPairs(query);
        }
        this.bodyBytes = exchange.getRequestBody().readAllBytes();
        this.bodyText = new String(bodyBytes, StandardCharsets.UTF_8);
        JsonElement parsed = null;
        try {
            parsed = bodyText.isBlank() ? null : JsonParser.parseString(bodyText);
        } catch (RuntimeException notJson) {
            parsed = null;
        }
        this.body = parsed;
        if (parsed != null && parsed.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
    }

    /** Adds the name=value pairs of an encoded query (or a form's body) to the params. */
    void putPairs(String encoded) {
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                params.put(decode(pair), "");
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A required parameter: missing gives 400 E_PARAMS.REQUIRED. */
    public String required(String name) {
        String v = param(name);
        if (v == null) {
            throw BackendServer.ApiException.bad("E_PARAMS.REQUIRED", "缺少参数 " + name);
        }
        return v;
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public JsonObject bodyObject() {
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** The user of X-Auth-Token, or null when it is missing or unknown. */
    public User userOrNull() {
        return state.userByToken(header("X-Auth-Token"));
    }

    /** The signed-in user; a missing or unknown X-Auth-Token gives 401. */
    public User user() {
        User user = userOrNull();
        if (user == null) {
            throw new BackendServer.ApiException(401, "E_AUTH.TOKEN.INVALID", "请先登录");
        }
        return user;
    }

    /** X-City: the id of the selected city (lists that are per city filter on it). */
    public String cityId() {
        return header("X-City");
    }

    /**
     * One page of items: those after the item whose id is X-Page-Cursor (all from the start when
     * absent or unknown), at most X-Page-Count of them (20 when absent).
     */
    public <T> List<T> page(List<T> items, Function<T, String> idOf) {
        String cursor = header("X-Page-Cursor");
        int count = 20;
        try {
            count = Integer.parseInt(header("X-Page-Count").trim());
        } catch (RuntimeException absent) {
            count = 20;
        }
        int start = 0;
        if (cursor != null && !cursor.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (cursor.equals(idOf.apply(items.get(i)))) {
                    start = i + 1;
                    break;
                }
            }
        }
        return new ArrayList<>(items.subList(Math.min(start, items.size()), Math.min(items.size(), start + Math.max(count, 0))));
    }

    public List<JsonObject> page(List<JsonObject> items) {
        return page(items, o -> o.has("id") ? o.get("id").getAsString() : null);
    }

    /** A path on this server ("/files/x.png") made absolute with the Host the app used. */
    public String absolute(String url) {
        return url != null && url.startsWith("/") ? "http://" + host + url : url;
    }
}
