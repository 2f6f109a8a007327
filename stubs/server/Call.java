/*
 * Stand-in for the app's own server (which can't be had): one HTTP request as the app sends it
 * (query or form body, the c_* user parameters, the JSESSIONID cookie of the old request path),
 * and the reply forms the app parses (successful, msg, msgId, sessionId, state, data).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {

    /** A reply that is not JSON: a page, an image, a file. */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;

        Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final HttpExchange exchange;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final byte[] body;
    final Store store;
    /** The signed-in user of this request, or null; a login replaces it. */
    Store.User user;
    /** Set by a login, sent back as sessionId. */
    String newSessionId;

    Call(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            body = out.toByteArray();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parse(new String(body, StandardCharsets.UTF_8));
    }

    private void parse(String query) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String name = decode(pair.substring(0, eq));
            if (!params.containsKey(name)) params.put(name, decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The session cookie of the old request path, else the c_id and c_token user parameters. */
    Store.User findUser() {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && "JSESSIONID".equals(kv[0])) {
                    Store.User u = store.user(store.sessions.get(kv[1]));
                    if (u != null) return u;
                }
            }
        }
        Long id = longParam("c_id");
        Store.User u = store.user(id);
        return u != null && u.token != null && u.token.equals(param("c_token")) ? u : null;
    }

    String param(String name) {
        String value = params.get(name);
        return value == null || "null".equals(value) ? null : value;
    }

    /** A value the caller URL-encoded itself before the request encoded it again. */
    String text(String name) {
        String value = param(name);
        return value == null ? null : decode(value);
    }

    Long longParam(String name) {
        String value = param(name);
        try {
            return value == null || value.isEmpty() ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    java.util.Set<Long> ids(String name) {
        return parseIds(param(name));
    }

    /** A list of ids, separated by ',' or '|'; pieces that are no number are left out. */
    static java.util.Set<Long> parseIds(String list) {
        java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
        if (list != null) {
            for (String id : list.split("[,|]")) {
                try {
                    ids.add(Long.valueOf(id.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }

    int intParam(String name, int fallback) {
        Long value = longParam(name);
        return value == null ? fallback : value.intValue();
    }

    boolean flag(String name) {
        return "true".equals(param(name));
    }

    JSONObject ok() throws JSONException {
        return new JSONObject().put("successful", true);
    }

    JSONObject ok(Object data) throws JSONException {
        return ok().put("data", data);
    }

    JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("successful", false).put("msg", msg);
    }

    JSONObject fail(int msgId, String msg) throws JSONException {
        return fail(msg).put("msgId", msgId);
    }

    /** A parameter value as JSON: true/false as booleans, whole numbers as numbers, else the text. */
    static Object typed(String value) {
        if ("true".equals(value) || "false".equals(value)) return Boolean.valueOf(value);
        if (value != null && value.matches("-?\\d{1,18}")) return Long.valueOf(value);
        return value;
    }

    static Raw page(String html) {
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Raw notFound() {
        return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
