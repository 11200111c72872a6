// Stand-in for Fabric's UrlUtils (not served here): URL encoding helpers the Twitter OAuth
// signing uses.
package io.fabric.sdk.android.services.network;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TreeMap;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Form-encodes as UTF-8; null becomes "".
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String urlDecode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * RFC 3986 percent-encoding: spaces as %20, '*' as %2A, '~' left as is.
     */
    public static String percentEncode(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String encoded = urlEncode(s);
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (c == '*') {
                sb.append("%2A");
            } else if (c == '+') {
                sb.append("%20");
            } else if (c == '%' && i + 2 < encoded.length() && encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
                sb.append('~');
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The query parameters of the URI, sorted by name; decoded when asked.
     */
    public static TreeMap<String, String> getQueryParams(URI uri, boolean decode) {
        return getQueryParams(uri.getRawQuery(), decode);
    }

    public static TreeMap<String, String> getQueryParams(String query, boolean decode) {
        TreeMap<String, String> params = new TreeMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode ? urlDecode(name) : name, decode ? urlDecode(value) : value);
        }
        return params;
    }
}
