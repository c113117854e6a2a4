/*
 * Stand-in for the cartoon SMS purchase SDK's sent-SMS receiver, which can't be had here.
 * When the order SMS is sent (RESULT_OK) the purchase message goes back with what 0, otherwise
 * with 1024 (the SMS was not sent).
 */
package sms.purchasesdk.cartoon.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

public final class SMSReceiver extends BroadcastReceiver {
	public static final String ACTION_SENT = "sms.purchasesdk.cartoon.SMS_SENT";
	private static Message message;

	public static void setMessage(Message msg) {
		message = msg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.unregisterReceiver(this);
		Message msg = message;
		message = null;
		if (msg == null) {
			return;
		}
		if (getResultCode() == Activity.RESULT_OK) {
			msg.what = 0;
		} else {
			msg.what = 1024;
			msg.obj = "短信发送失败：" + getResultCode();
		}
		msg.sendToTarget();
	}
}
