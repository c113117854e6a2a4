/*
 * Shared state between the binding callbacks and AlixPayTask. onServiceConnected stores the
 * service under lock and wakes any task waiting on it. The task clears busy and unbinds this
 * connection when done.
 */
package com.qualatec.securitypay.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * 与支付宝安全支付服务的连接
 */
final class AlixServiceConnector {
	boolean busy = false;
	Activity activity;
	IAlixPay service;
	final Object lock = new Object();

	final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (lock) {
				service = IAlixPay.Stub.asInterface(binder);
				lock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Set without the lock, so a task that already read service keeps its reference.
			service = null;
		}
	};
}
