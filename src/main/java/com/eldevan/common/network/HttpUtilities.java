/*
 * Answers connectivity questions from the active network only. Each check returns false when the
 * connectivity service or an active network is missing.
 */
package com.eldevan.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtilities {
	private static NetworkInfo getActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkWifi(Context context) {
		NetworkInfo info = getActive(context);
		// Only the active network is looked at: with Wi-Fi and mobile data both up, just the check
		// matching the active one's type returns true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Mobile data (GPRS/3G/4G). */
	public static boolean isNetworkGprs(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
