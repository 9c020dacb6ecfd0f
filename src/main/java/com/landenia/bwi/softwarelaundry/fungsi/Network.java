/*
 * Reports connectivity from the system's active network: false when there is no connectivity
 * service, when no network is active, or when the active one is not connected yet.
 */
package com.landenia.bwi.softwarelaundry.fungsi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device currently has a connected network.
 */
public class Network {
    private final Context context;

    public Network(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvaileble() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
