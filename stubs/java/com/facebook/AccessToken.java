// Stand-in for the Facebook SDK (not served here): the token a Facebook login returns.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
