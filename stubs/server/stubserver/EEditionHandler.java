/*
 * Stand-in for the news server's print edition (eEdition) token endpoint, JDK only.
 *
 * POST (context path)/ with header X-Session-Token: the reader's subscription-server session.
 *   - no token:                                              401
 *   - the session is not open at the subscription server:    401
 *   - the reader's account holds no print access:            403
 *   - else                                                   200 {"token":"<edition JWT>"}
 *
 * The subscription server stand-in (MppHandler) tells whose session it is and whether that account
 * holds print access: an unexpired entitlement, or an active (status 1) unexpired subscription,
 * whose name contains "print".
 *
 * The edition JWT (HS256, signed with a key made at start) carries the account reference as "sub"
 * and its expiry, in epoch seconds, as the "session" claim (the subscription server's session
 * length), which the app reads to reuse a stored token.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

public class EEditionHandler implements HttpHandler {

    private final MppHandler mpp;
    private final byte[] signingKey = new byte[32];

    public EEditionHandler(MppHandler mpp) {
        this.mpp = mpp;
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
        MppHandler.Account account = token == null ? null : mpp.accountOfSession(token.trim());
        if (account == null) {
            StubServer.send(exchange, 401, "{\"code\":401,\"message\":\"The session is invalid or has expired\"}");
        } else if (!mpp.hasAccess(account, "print")) {
            StubServer.send(exchange, 403, "{\"code\":403,\"message\":\"No print edition access\"}");
        } else {
            StubServer.send(exchange, 200, "{\"token\":\"" + editionToken(account.accountReference) + "\"}");
        }
    }

    private String editionToken(String accountReference) {
        long now = System.currentTimeMillis() / 1000L;
        String header = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = base64("{\"sub\":\"" + accountReference + "\",\"iat\":" + now
                + ",\"session\":" + (now + mpp.sessionTtlMillis / 1000L) + "}");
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
}
