/*
 * Stand-in for the subscription server's metering endpoint ("custom"), JDK only. It counts the
 * stories each reader opens and answers whether the reader may read this one.
 *
 * POST, body: the app's metering request, e.g.
 *   {"AccessPlatform":"mobile","section":<email>,"type":<session token>,"X-TokenId":<client id>,
 *    "REQUEST_URI":<url-encoded story URL>,"Cookie":<account reference or device id>,"metered":"1"}
 * (each access tag of the story is a field of its own with the value "1").
 *
 * The reader is the Cookie value: an account reference of the subscription server stand-in
 * (MppHandler) or, for a reader who is not signed in, the device id. A reader whose account holds
 * unexpired access there (also access that a validated purchase added) reads freely. Otherwise
 * each distinct story counts once; reading a story already counted is allowed again. The limits are in stubs/data/subscribe/metering.properties:
 *   - a story carrying the subscriber-only tag:                      403, location Paywall
 *   - not signed in, more than anonymous.freeStories stories:        403, location Regwall
 *   - signed in, more than registered.freeStories stories:           403, location Paywall
 *   - else                                                           200, allowAccess true
 * Answers: {"allowAccess":true|false,"location":"Paywall"|"Regwall","meterCounts":{"accessMeter":n},
 * "statusCode":200|403}. Counts are kept in memory for the life of the server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class MeteringHandler implements HttpHandler {

    private final int anonymousFreeStories;
    private final int registeredFreeStories;
    private final String subscriberOnlyTag;
    private final MppHandler mpp;
    /** Reader -> the stories counted for them. */
    private final Map<String, Set<String>> storiesByReader = new HashMap<>();

    public MeteringHandler(MppHandler mpp) throws IOException {
        this.mpp = mpp;
        Properties limits = new Properties();
        try (Reader reader = Files.newBufferedReader(StubServer.dataDir().resolve("subscribe/metering.properties"),
                StandardCharsets.UTF_8)) {
            limits.load(reader);
        }
        anonymousFreeStories = Integer.parseInt(limits.getProperty("anonymous.freeStories", "3").trim());
        registeredFreeStories = Integer.parseInt(limits.getProperty("registered.freeStories", "5").trim());
        subscriberOnlyTag = limits.getProperty("subscriberOnly.tag", "subscriber").trim();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StubServer.send(exchange, 405, "{\"code\":405,\"message\":\"POST only\"}");
                return;
            }
            String body = readBody(exchange);
            synchronized (this) {
                meter(exchange, body);
            }
        } catch (RuntimeException e) {
            StubServer.send(exchange, 500, "{\"code\":500,\"message\":\"" + String.valueOf(e).replace("\"", "'") + "\"}");
        }
    }

    private void meter(HttpExchange exchange, String body) throws IOException {
        String reader = MppHandler.jsonString(body, "Cookie");
        if (reader == null || reader.isEmpty()) {
            reader = "anonymous";
        }
        MppHandler.Account account = mpp.account(reader);
        boolean signedIn = account != null
                || notEmpty(MppHandler.jsonString(body, "type")) || notEmpty(MppHandler.jsonString(body, "section"));
        if (account != null && mpp.hasAccess(account, "")) {
            send(exchange, true, null, 0);
            return;
        }
        if (hasTag(body, subscriberOnlyTag)) {
            send(exchange, false, "Paywall", count(reader));
            return;
        }
        String story = MppHandler.jsonString(body, "REQUEST_URI");
        Set<String> stories = storiesByReader.computeIfAbsent(reader, key -> new LinkedHashSet<>());
        int limit = signedIn ? registeredFreeStories : anonymousFreeStories;
        if (story != null && stories.contains(story)) {
            send(exchange, true, null, stories.size());
            return;
        }
        if (stories.size() >= limit) {
            send(exchange, false, signedIn ? "Paywall" : "Regwall", stories.size());
            return;
        }
        stories.add(story == null ? "" : story);
        send(exchange, true, null, stories.size());
    }

    private int count(String reader) {
        Set<String> stories = storiesByReader.get(reader);
        return stories == null ? 0 : stories.size();
    }

    private static void send(HttpExchange exchange, boolean allow, String location, int meter) throws IOException {
        StringBuilder json = new StringBuilder("{\"allowAccess\":").append(allow);
        if (location != null) {
            json.append(",\"location\":\"").append(location).append('"');
        }
        json.append(",\"meterCounts\":{\"accessMeter\":").append(meter).append('}')
                .append(",\"statusCode\":").append(allow ? 200 : 403).append('}');
        StubServer.send(exchange, allow ? 200 : 403, json.toString());
    }

    private static boolean hasTag(String json, String tag) {
        return !tag.isEmpty() && Pattern.compile("\"" + Pattern.quote(tag) + "\"\\s*:\\s*\"1\"").matcher(json).find();
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
