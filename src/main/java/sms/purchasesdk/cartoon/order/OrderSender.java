/*
 * Builds and sends one SMS order message. Program id, channel id, osn and pay code are read from
 * GlobalConfig, turned into number strings, parsed as long and formatted back, then left-padded
 * with '*' to fixed widths of 8, 7, 10 and 8; the time goes to at least 7 and a persisted counter
 * to at least 4. The counter is incremented and stored before use. The caller's Message goes to
 * SMSReceiver first and then to SmsSender together with the content built by
 * IdentifyApp.SMSOrderContent.
 */
package sms.purchasesdk.cartoon.order;

import android.os.Message;

import sms.purchasesdk.cartoon.util.AppInfo;
import sms.purchasesdk.cartoon.util.GlobalConfig;
import sms.purchasesdk.cartoon.util.Logger;
import sms.purchasesdk.cartoon.fingerprint.IdentifyApp;
import sms.purchasesdk.cartoon.sms.SMSReceiver;
import sms.purchasesdk.cartoon.sms.SmsSender;

public class OrderSender {
	static final String TAG = OrderSender.class.getSimpleName();

	/**
	 * Prepends '*' until the length is reached and leaves longer values as they are, e.g. "123"
	 * with length 5 gives "**123".
	 */
	private static String padLeft(String value, int length) {
		while (value.length() < length) {
			value = "*" + value;
		}
		return value;
	}

	public static void sendOrder(Order order, Message msgFromPurchase) {
		SmsSender smsSender = new SmsSender();

		SMSReceiver.setMessage(msgFromPurchase);

		// Long.parseLong throws NumberFormatException if the converted string is not a valid long,
		// which ends sendOrder before any message is sent; the same holds for the next three
		// fields.
		String pid = GlobalConfig.formatNumber(
				Long.parseLong(GlobalConfig.toNumberString(GlobalConfig.getProgramId())));
		if (pid.length() < 8)
			pid = padLeft(pid, 8);
		Logger.info(TAG, "programid =" + pid);

		String cid = GlobalConfig.formatNumber(
				Long.parseLong(GlobalConfig.toNumberString(GlobalConfig.getChannelId())));
		if (cid.length() < 7)
			cid = padLeft(cid, 7);
		Logger.info(TAG, "channelid =" + cid);

		String osn = GlobalConfig.formatNumber(
				Long.parseLong(GlobalConfig.toNumberString(GlobalConfig.getOsn())));
		if (osn.length() < 10)
			osn = padLeft(osn, 10);

		// Long.valueOf parses the raw pay code with no conversion, so a non-numeric pay code
		// throws here before p2 is built.
		long payCodeNumber = Long.valueOf(GlobalConfig.getPayCode());
		Logger.info(TAG, "a =" + payCodeNumber);

		String p2 = GlobalConfig.formatNumber(
				Long.parseLong(GlobalConfig.toNumberString(GlobalConfig.getPayCode())));
		if (p2.length() < 8) {
			p2 = padLeft(p2, 8);
		}
		Logger.info(TAG, "paycode =" + p2);

		//time is at least 7bytes
		String time = GlobalConfig.getTime();
		if (time.length() < 7) {
			time = padLeft(time, 7);
		}

		Logger.info(TAG, "time =" + time);

		// The counter is read, incremented and written back before formatting, so each call stores
		// and sends a new value; a stored 41 becomes 42 and, if formatted as "42", is padded to
		// "**42".
		long orderid = IdentifyApp.getdmsn();
		orderid++;
		IdentifyApp.setdmsn(orderid);
		String dmsn = GlobalConfig.formatNumber(orderid);
		if (dmsn.length() < 4) {
			dmsn = padLeft(dmsn, 4);
		}
		Logger.info(TAG, "dmsn =" + dmsn);
		Logger.info(TAG, "OriginalTime =" + GlobalConfig.getOriginalTime());

		String countryCode = GlobalConfig.getCountryCode();
		String language = GlobalConfig.getLanguage();
		String pcName = GlobalConfig.getAppName();
		String appVersion = AppInfo.getAppVersion();
		String customData = GlobalConfig.getCustomData();
		
		String mr = IdentifyApp.SMSOrderContent(time, pid, cid, p2,
				countryCode, language, pcName, osn, appVersion,
				customData, dmsn,GlobalConfig.getOriginalTime());
		smsSender.send(mr,msgFromPurchase);
	}
}
