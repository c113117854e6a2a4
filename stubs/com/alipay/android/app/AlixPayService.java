/*
 * Stand-in for Alipay's secure pay service, which can't be had here.
 * Not the real service: it pays nothing and answers every order as cancelled (unpaid).
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlixPayService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			@Override
			public String Pay(String orderInfo) {
				return "resultStatus={6001};memo={操作已经取消。};result={}";
			}
		};
	}
}
