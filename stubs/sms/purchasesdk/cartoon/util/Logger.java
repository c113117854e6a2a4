/*
 * Stand-in for the cartoon SMS purchase SDK's logger, which can't be had here: writes to Android's log.
 */
package sms.purchasesdk.cartoon.util;

import android.util.Log;

public final class Logger {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
