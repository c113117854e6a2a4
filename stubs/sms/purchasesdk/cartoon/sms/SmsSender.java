/*
 * Stand-in for the cartoon SMS purchase SDK's SMS sender, which can't be had here: sends the
 * order text to the service number of iap.xml through Android's SmsManager.
 */
package sms.purchasesdk.cartoon.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.telephony.SmsManager;

import sms.purchasesdk.cartoon.util.GlobalConfig;

public final class SmsSender {
	public void send(String text, Message msg) {
		Context context = GlobalConfig.getContext();
		Intent sent = new Intent(SMSReceiver.ACTION_SENT).setPackage(context.getPackageName());
		context.registerReceiver(new SMSReceiver(), new IntentFilter(SMSReceiver.ACTION_SENT),
				Context.RECEIVER_NOT_EXPORTED);
		SmsManager.getDefault().sendTextMessage(GlobalConfig.getPhoneNumber(), null, text,
				PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_IMMUTABLE), null);
	}
}
