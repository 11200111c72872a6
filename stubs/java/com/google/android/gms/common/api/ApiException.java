// Stand-in for Google Play services ApiException (not served here): a failed Google call with
// its status code (12501 = the user cancelled sign-in, 4 = sign-in required).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
