/*
 * Stand-in for the Adobe Campaign (Neolane) marketing host, JDK only. Under its context path
 * (e.g. /campaign/):
 *   register   POST form integrationKey, deviceToken, userKey -> 200 {"registered":true};
 *              a form without deviceToken or integrationKey 400
 * Registrations are kept in memory, newest last; registrations() lets a test see them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampaignHandler implements HttpHandler {

    private static final List<Map<String, String>> registrations = new ArrayList<>();

    /** The forms posted to register so far (integrationKey, deviceToken, userKey), oldest first. */
    public static synchronized List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    public static synchronized void clear() {
        registrations.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        if (!path.replaceAll("^/+", "").equals("register") || !"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (isBlank(form.get("deviceToken")) || isBlank(form.get("integrationKey"))) {
            StubServer.send(exchange, 400, "{\"error\":\"integrationKey and deviceToken are required\"}");
            return;
        }
        synchronized (CampaignHandler.class) {
            registrations.add(form);
        }
        StubServer.send(exchange, 200, "{\"registered\":true}");
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }
}
