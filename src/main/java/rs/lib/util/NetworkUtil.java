/*
 * Reads connectivity from the ConnectivityManager of the app context.
 */
package rs.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rs.lib.RsSystem;

/**
 * Network state.
 */
public class NetworkUtil {
    // True when the device has no network connection.
    public static boolean isOffline() {
        Context context = RsSystem.geti().context;
        // With no context yet, the device is treated as online.
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return info == null || !info.isConnected();
    }
}
