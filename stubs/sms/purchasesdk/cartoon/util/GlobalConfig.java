/*
 * Stand-in for the cartoon SMS purchase SDK's global settings, which can't be had here.
 * Holds the app context and the pay code of the current order, and the service number and
 * channel read from iap.xml.
 */
package sms.purchasesdk.cartoon.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class GlobalConfig {
	private static Context context;
	private static String payCode = "";
	private static String phoneNumber = "";
	private static String channel = "";

	public static void init(Context appContext, String orderPayCode) {
		context = appContext.getApplicationContext();
		payCode = orderPayCode;
	}

	public static Context getContext() {
		return context;
	}

	public static String getPayCode() {
		return payCode;
	}

	/** The program id is the first eight digits of the pay code. */
	public static String getProgramId() {
		return payCode.length() > 8 ? payCode.substring(0, 8) : payCode;
	}

	public static String getPhoneNumber() {
		return phoneNumber;
	}

	public static void setPhoneNumber(String number) {
		phoneNumber = number;
	}

	public static void setChannel(String value) {
		channel = value;
	}

	public static String getChannelId() {
		return channel;
	}

	/** The SIM's subscriber id, "" when there is none. */
	public static String getOsn() {
		try {
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/** The digits of the text, "0" when it has none. */
	public static String toNumberString(String text) {
		String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
		return digits.length() == 0 ? "0" : digits;
	}

	public static String formatNumber(long number) {
		return Long.toString(number);
	}

	/** Seconds since 1970. */
	public static String getTime() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	public static String getOriginalTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getAppName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getCustomData() {
		return "";
	}

	public static boolean isEnabled() {
		return true;
	}

	public static boolean useDefaultOrder() {
		return false;
	}

	public static float getPriceRate() {
		return 1.0F;
	}
}
