/*
 * Stand-in for the ads SDK's preference helper, which can't be had here: values live in the
 * app's shared preferences.
 */
package com.brarofen.ads.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("brarofen_ads", Context.MODE_PRIVATE);
	}

	/** The stored value, or null. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static String getStringWithDefault(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
