/*
 * Stand-in for the cartoon SMS purchase SDK's app information, which can't be had here.
 */
package sms.purchasesdk.cartoon.util;

import android.content.Context;

public final class AppInfo {
	/** The app's version name, "" when it can't be read. */
	public static String getAppVersion() {
		try {
			Context context = GlobalConfig.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
