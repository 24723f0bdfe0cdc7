/*
 * Reports whether the device has a connected active network, or a connected Wi-Fi network, by
 * reading the ConnectivityManager's active network info; both checks return false when the service
 * or the active network is missing.
 */
package com.talvibex.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GHNetWorkUtils {
	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * Being connected is required, not just available, so a network that is still connecting
	 * counts as unavailable.
	 */
	public static boolean isNetAvailable(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
