/*
 * Stand-in for the MM SMS purchase SDK (SMSPurchase), which can't be had here.
 * Not the real SDK: it sends no SMS and answers every order as failed (unpaid) unless a test
 * sets paid.
 */
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public final class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_FAILED = 1200;
	/** Set only by a test's own call. */
	public static boolean paid = false;
	private static SMSPurchase instance;
	private String appId;
	private String appKey;

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener) {
		HashMap result = new HashMap();
		result.put("Paycode", payCode);
		result.put("AppId", appId);
		listener.onBillingFinish(paid ? ORDER_OK : ORDER_FAILED, result);
	}

	public static String getReason(int code) {
		switch (code) {
		case ORDER_OK:
			return "订购成功";
		case ORDER_FAILED:
			return "订购失败";
		default:
			return "错误码 " + code;
		}
	}
}
