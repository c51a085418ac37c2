package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One HTTP request: its path, its host and its parameters, from the query string and from the
 * body read as a form whatever the Content-Type says. A repeated name keeps its last value.
 */
final class Request {
    final String method;
    final String path;
    final String host;
    final String body;
    private final Map<String, String> params = new LinkedHashMap<>();

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        // A request line "//game/1/" parses as an authority "game" and a path "/1/": put it back.
        String raw = ex.getRequestURI().getRawPath() == null ? "/" : ex.getRequestURI().getRawPath();
        if (ex.getRequestURI().getScheme() == null && ex.getRequestURI().getRawAuthority() != null) {
            raw = "/" + ex.getRequestURI().getRawAuthority() + raw;
        }
        path = raw.replaceAll("/{2,}", "/");
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "127.0.0.1" : h;
        addForm(ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
        }
        addForm(body);
    }

    private void addForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                params.put(name, value);
            }
        }
    }

    String param(String name) {
        return params.get(name);
    }

    String param(String name, String fallback) {
        String v = params.get(name);
        return v == null ? fallback : v;
    }

    int intParam(String name) {
        return Json.i(params.get(name));
    }

    boolean flag(String name) {
        String v = params.get(name);
        return v != null && ("true".equalsIgnoreCase(v) || "y".equalsIgnoreCase(v) || "1".equals(v));
    }

    /** A comma-separated list of numbers; blanks and non-numbers are skipped. */
    Set<Integer> ids(String name) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String s : param(name, "").split(",")) {
            int id = Json.i(s);
            if (id > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The web root as the caller named it, e.g. "http://api.dev.example/". */
    String web() {
        return "http://" + host + "/";
    }
}
