/*
 * Stand-in for the cartoon SMS purchase SDK's fingerprint helper, which can't be had here.
 * decryptPapaya decodes nothing: the text comes back as it is. md5 and the order counter (kept
 * in the app's preferences) do real work; the order text is its fields joined with '#'.
 */
package sms.purchasesdk.cartoon.fingerprint;

import android.content.Context;

import java.security.MessageDigest;

import sms.purchasesdk.cartoon.util.GlobalConfig;

public final class IdentifyApp {
	private static final String PREFS = "cartoon_purchase";

	public static String decryptPapaya(String text) {
		return text;
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static long getdmsn() {
		return GlobalConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("dmsn", 0);
	}

	public static void setdmsn(long dmsn) {
		GlobalConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("dmsn", dmsn).commit();
	}

	public static String SMSOrderContent(String time, String programId, String channelId, String payCode,
			String countryCode, String language, String appName, String osn, String appVersion,
			String customData, String dmsn, String originalTime) {
		String[] fields = { time, programId, channelId, payCode, countryCode, language, appName, osn, appVersion,
				customData, dmsn, originalTime };
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			text.append(i == 0 ? "" : "#").append(fields[i]);
		}
		return text.toString();
	}
}
