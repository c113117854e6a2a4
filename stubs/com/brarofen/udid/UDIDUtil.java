/*
 * Stand-in for the ads SDK's device id helper, which can't be had here: the device's ANDROID_ID.
 */
package com.brarofen.udid;

import android.content.Context;
import android.provider.Settings;

public final class UDIDUtil {
	public static String getUDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
