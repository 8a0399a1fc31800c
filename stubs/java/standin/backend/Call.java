// Stand-in for the game maker's backend: one request to the stand-in server and its answer.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Request accessors and answer helpers for the route classes. */
public final class Call {
    public final Backend backend;
    public final HttpExchange exchange;
    private String body;

    Call(Backend backend, HttpExchange exchange) {
        this.backend = backend;
        this.exchange = exchange;
    }

    void run(Backend.Route route) throws IOException {
        try {
            route.handle(this);
        } catch (Exception e) {
            send(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** Host name without port, e.g. "config.backend.test". */
    public String host() {
        String host = header("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "");
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The client's address as the connection gives it. */
    public String clientIp() {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    public String body() throws IOException {
        if (body == null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8);
        }
        return body;
    }

    /** Query parameters, plus form parameters of a url-encoded body. */
    public Map<String, String> params() throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = header("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) decode(body(), params);
        return params;
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public void send(int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public void json(int status, JSONObject json) throws IOException {
        send(status, "application/json; charset=utf-8", json.toString());
    }

    /** The gateway envelope: {"error":{"code":0,"message":""},"data":data}. */
    public void ok(Object data) throws Exception {
        json(200, new JSONObject().put("error", new JSONObject().put("code", 0).put("message", "")).put("data", data));
    }

    /** The gateway envelope with a business error code. */
    public void fail(int code, String message) throws Exception {
        json(200, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }
}
