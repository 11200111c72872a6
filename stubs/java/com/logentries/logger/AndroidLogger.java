/*
 * Stand-in for the Logentries Android logger (not served here): the app's remote log lines are
 * written to the device log under the tag "Logentries" instead of being sent to the service.
 */
package com.logentries.logger;

import android.content.Context;
import android.util.Log;

public class AndroidLogger {

    private AndroidLogger() {
    }

    public static AndroidLogger createInstance(Context context, boolean useHttpPost, boolean useSsl,
            boolean isUsingDataHub, String dataHubAddress, int dataHubPort, String token, boolean logHostName) {
        return new AndroidLogger();
    }

    public void log(String message) {
        Log.i("Logentries", message);
    }
}
