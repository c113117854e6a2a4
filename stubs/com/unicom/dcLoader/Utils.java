/*
 * Stand-in for China Unicom's pay SDK (Utils), which can't be had here.
 * Not the real SDK: pay posts the order through HttpHelper and answers failed (state 2, unpaid)
 * unless a test sets paid (state 9). The answer goes through PayResultHandler as
 * "<message>[paycode=<pay code>]".
 */
package com.unicom.dcLoader;

import android.content.Context;

import java.io.InputStream;

public final class Utils {
	/** Set only by a test's own call. */
	public static boolean paid = false;
	private static Utils instance;
	private static UnipayPayResultListener resultReceiver;

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int state, String flag);
	}

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public static UnipayPayResultListener getResultReceiver() {
		return resultReceiver;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company,
			String serviceTel, String gameName, String uid, UnipayPayResultListener listener) {
		resultReceiver = listener;
	}

	public void setBaseInfo(Context context, boolean otherPays, boolean landscape, String url) {
	}

	public void pay(Context context, final String payCode, String vacCode, String goodsName, String price,
			String orderId, UnipayPayResultListener listener) {
		resultReceiver = listener;
		final PayResultHandler handler = new PayResultHandler(this);
		new HttpHelper().post(new HttpHelper.RequestListener() {
			@Override
			public void onCompeleted(InputStream result) {
				String text = paid ? "支付成功" : (result == null ? "订单提交失败" : "支付失败");
				handler.sendMessage(handler.obtainMessage(0, paid ? 9 : 2, 0, text + "[paycode=" + payCode + "]"));
			}
		});
	}
}
