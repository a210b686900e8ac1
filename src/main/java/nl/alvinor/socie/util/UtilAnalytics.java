package nl.alvinor.socie.util;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service: screens and events are only written to the log. */
public class UtilAnalytics {
    private static final String TAG = "UtilAnalytics";

    public static void logScreen(Context context, String name) {
        Log.d(TAG, "screen " + name);
    }

    public static void logScreen(Context context, String name, String key, String value) {
        Log.d(TAG, "screen " + name + " " + key + "=" + value);
    }

    public static void logEvent(Context context, String name) {
        Log.d(TAG, "event " + name);
    }
}
