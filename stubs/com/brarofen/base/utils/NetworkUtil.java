/*
 * Stand-in for the ads SDK's network helper, which can't be had here: reads the active
 * connection through the context that LogReporterFactory hands it.
 */
package com.brarofen.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** ConnectivityManager's type of the active network (0 mobile, 1 Wi-Fi), -1 for none. */
	public static int getNetworkType() {
		if (appContext == null) {
			return -1;
		}
		NetworkInfo info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info == null || !info.isConnected() ? -1 : info.getType();
	}
}
