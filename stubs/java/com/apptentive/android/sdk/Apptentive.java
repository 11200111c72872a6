/*
 * Stand-in for the Apptentive SDK (not served here): engagement events and message-center openings
 * are written to the device log, and the openings are counted (messageCenterShownCount); the
 * message center can be shown once register has run. A push counts as Apptentive's when its data
 * carries the "apptentive" key; its title and body are read from the "title" and "body" keys.
 */
package com.apptentive.android.sdk;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class Apptentive {

    private static final String TAG = "Apptentive";

    private static volatile Context registeredContext;
    private static volatile int messageCenterShownCount;

    private Apptentive() {
    }

    /** Answer given to canShowMessageCenter. */
    public interface BooleanCallback {
        void onFinish(boolean result);
    }

    /** Receives the intent that opens an Apptentive push; null when none can be built. */
    public interface PendingIntentCallback {
        void onPendingIntent(PendingIntent pendingIntent);
    }

    /**
     * The key and signature are ignored here; the SDK uses them to reach the app's Apptentive
     * account.
     */
    public static void register(Application application, String apptentiveKey, String apptentiveSignature) {
        registeredContext = application.getApplicationContext();
        Log.i(TAG, "registered");
    }

    public static boolean isRegistered() {
        return registeredContext != null;
    }

    /**
     * This is always true here; the SDK returns whether an interaction was shown.
     */
    public static boolean engage(Context context, String event) {
        Log.i(TAG, "engage " + event);
        return true;
    }

    public static void canShowMessageCenter(BooleanCallback callback) {
        if (callback != null) {
            callback.onFinish(isRegistered());
        }
    }

    public static boolean showMessageCenter(Context context) {
        if (!isRegistered()) {
            return false;
        }
        messageCenterShownCount++;
        Log.i(TAG, "message center shown");
        return true;
    }

    public static int getMessageCenterShownCount() {
        return messageCenterShownCount;
    }

    public static boolean isApptentivePushNotification(Map<String, String> data) {
        return data != null && data.containsKey("apptentive");
    }

    public static void buildPendingIntentFromPushNotification(PendingIntentCallback callback, Map<String, String> data) {
        if (callback == null) {
            return;
        }
        Context context = registeredContext;
        if (context == null || !isApptentivePushNotification(data)) {
            callback.onPendingIntent(null);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            callback.onPendingIntent(null);
            return;
        }
        intent.putExtra("apptentive", data.get("apptentive"));
        callback.onPendingIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public static String getTitleFromApptentivePush(Map<String, String> data) {
        return data == null ? null : data.get("title");
    }

    public static String getBodyFromApptentivePush(Map<String, String> data) {
        return data == null ? null : data.get("body");
    }
}
