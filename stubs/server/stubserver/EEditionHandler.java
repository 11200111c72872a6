/*
 * Stand-in for the news server's print edition (eEdition) token endpoint, JDK only.
 *
 * POST (context path)/ with header X-Session-Token: the reader's subscription-server session.
 *   - no token:                                              401
 *   - the session is not open at the subscription server:    401
 *   - the reader's account holds no print access:            403
 *   - else                                                   200 {"token":"<edition JWT>"}
 *
 * The reader is found by asking the subscription server stand-in (MppHandler, under /mpp/ of the
 * same server) which account of stubs/data/account/accounts.properties the session belongs to
 * (GET mpp/accounts/{ref} with x-sessionId answers 200 only for the session's own account).
 * Print access is read from the same data file: an unexpired entitlement, or an active (status 1)
 * unexpired subscription, whose name contains "print".
 *
 * The edition JWT (HS256, signed with a key made at start) carries the account reference as "sub"
 * and its expiry, in epoch seconds, as the "session" claim (session.ttlMinutes of the data file),
 * which the app reads to reuse a stored token.
 *
 * The server runs handlers on its one dispatcher thread, so the answer is given from a thread of
 * this handler: the dispatcher must stay free to answer the subscription-server question.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EEditionHandler implements HttpHandler {

    private static final Pattern ACCOUNT_REFERENCE = Pattern.compile("^account\\.(\\d+)\\.accountReference$");

    /** Account reference -> whether it holds print access, in the data file's order. */
    private final List<String[]> accounts = new ArrayList<>();
    private final long tokenTtlSeconds;
    private final byte[] signingKey = new byte[32];
    private final ExecutorService answers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "eedition-token");
        thread.setDaemon(true);
        return thread;
    });

    public EEditionHandler() throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(StubServer.dataDir().resolve("account/accounts.properties"),
                StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        tokenTtlSeconds = Long.parseLong(data.getProperty("session.ttlMinutes", "30").trim()) * 60L;
        List<Integer> numbers = new ArrayList<>();
        for (String name : data.stringPropertyNames()) {
            Matcher m = ACCOUNT_REFERENCE.matcher(name);
            if (m.matches()) {
                numbers.add(Integer.parseInt(m.group(1)));
            }
        }
        numbers.sort(null);
        for (int n : numbers) {
            String prefix = "account." + n + ".";
            boolean print = hasPrint(data.getProperty(prefix + "entitlements"), 0, -1, 3)
                    || hasPrint(data.getProperty(prefix + "subscriptions"), 0, 2, 4);
            accounts.add(new String[]{data.getProperty(prefix + "accountReference").trim(), String.valueOf(print)});
        }
        new SecureRandom().nextBytes(signingKey);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "{\"code\":405,\"message\":\"POST only\"}");
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("X-Session-Token");
        answers.execute(() -> {
            try {
                answer(exchange, token);
            } catch (IOException | RuntimeException e) {
                exchange.close();
            }
        });
    }

    private void answer(HttpExchange exchange, String sessionToken) throws IOException {
        String[] account = sessionToken == null || sessionToken.trim().isEmpty() ? null : accountOf(sessionToken.trim());
        if (account == null) {
            StubServer.send(exchange, 401, "{\"code\":401,\"message\":\"The session is invalid or has expired\"}");
        } else if (!Boolean.parseBoolean(account[1])) {
            StubServer.send(exchange, 403, "{\"code\":403,\"message\":\"No print edition access\"}");
        } else {
            StubServer.send(exchange, 200, "{\"token\":\"" + editionToken(account[0]) + "\"}");
        }
    }

    /** The account whose session this is, as the subscription server stand-in tells, or null. */
    private String[] accountOf(String sessionToken) throws IOException {
        for (String[] account : accounts) {
            URL url = new URL(StubServer.baseUrl() + "mpp/accounts/"
                    + URLEncoder.encode(account[0], StandardCharsets.UTF_8.name()));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            connection.setRequestProperty("x-sessionId", sessionToken);
            try {
                if (connection.getResponseCode() == 200) {
                    return account;
                }
            } finally {
                connection.disconnect();
            }
        }
        return null;
    }

    private String editionToken(String accountReference) {
        long now = System.currentTimeMillis() / 1000L;
        String header = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = base64("{\"sub\":\"" + accountReference + "\",\"iat\":" + now
                + ",\"session\":" + (now + tokenTtlSeconds) + "}");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            byte[] signature = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8));
            return header + "." + payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Whether one of the records (joined by ';', fields by '|') names print access, is active
     * (statusField "1", when the records have one) and ends after now.
     */
    private static boolean hasPrint(String records, int nameField, int statusField, int endField) {
        if (records == null || records.trim().isEmpty()) {
            return false;
        }
        for (String record : records.split(";")) {
            String[] fields = record.split("\\|", -1);
            if (fields.length <= endField || !fields[nameField].toLowerCase().contains("print")) {
                continue;
            }
            if (statusField >= 0 && !"1".equals(fields[statusField].trim())) {
                continue;
            }
            try {
                if (LocalDateTime.parse(fields[endField].trim()).isAfter(LocalDateTime.now())) {
                    return true;
                }
            } catch (DateTimeParseException e) {
                // an end date that does not parse gives no access
            }
        }
        return false;
    }
}
