// Stand-in for the crash-report SDK facade Crashlytics: keys and exceptions go to the log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable e) {
        Log.w(TAG, "logException", e);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, key + "=" + value);
    }

    // A call of the SDK whose meaning the callers do not show; it does nothing here.
    public static void e() {
    }
}
