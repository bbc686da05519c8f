package com.eldevan.newscenterlib.network;

import android.content.Context;

import com.eldevan.common.network.HttpUtilities;

/** The news code's name for the connectivity checks of HttpUtilities. */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return HttpUtilities.isNetworkConnected(context);
    }

    public static boolean isWiFi(Context context) {
        return HttpUtilities.isNetworkWifi(context);
    }
}
