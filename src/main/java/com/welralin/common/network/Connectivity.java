package com.welralin.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks for the upload rules.
 */
public class Connectivity {

    /** The Wi-Fi network's state; its isConnected() tells whether Wi-Fi is up. */
    public NetworkInfo checkWiFi(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }
}
