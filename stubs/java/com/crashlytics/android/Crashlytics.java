/*
 * Stand-in for Crashlytics (not served here): a reported exception is written to the device log
 * under the tag "Crashlytics" instead of being sent to the crash-reporting service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
