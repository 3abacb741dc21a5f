/*
 * Reports true only when a context is given, an active network exists, and that network is
 * connected or connecting.
 */
package com.briratra.model.cloud.service;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkChecker {
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }

        return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
