/*
 * Reports connectivity from ConnectivityManager's active network. Both checks share
 * getActiveNetwork, which yields null for a null context or a missing service, so either answer is
 * then false.
 */
package com.oz.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online, and whether over Wi-Fi, from the ConnectivityManager.
 */
public class OZNetworkMonitor {

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Wi-Fi also needs an established connection; a Wi-Fi network that is still connecting
        // counts as not connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
