/*
 * Once the connector's binding is live, calls the Alipay service's Pay with the order. It then
 * always clears busy and unbinds, and sends the result string, or an exception's text, to the
 * handler under what.
 */
package com.qualatec.securitypay.alipay;

import android.os.Handler;

/**
 * 等待服务连上后把订单交给支付宝服务，再把其应答以 what 发给 handler
 */
final class AlixPayTask implements Runnable {
	private final AlixServiceConnector connector;
	private final String orderInfo;
	private final int what;
	private final Handler handler;

	AlixPayTask(AlixServiceConnector connector, String orderInfo, int what, Handler handler) {
		this.connector = connector;
		this.orderInfo = orderInfo;
		this.what = what;
		this.handler = handler;
	}

	@Override
	public void run() {
		String result;
		try {
			synchronized (connector.lock) {
				if (connector.service == null) {
					// Waits at most 30 s for onServiceConnected's notifyAll. After a timeout,
					// service is still null, Pay throws, and the message carries the exception
					// text.
					connector.lock.wait(30000);
				}
			}
			result = connector.service.Pay(orderInfo);
		} catch (Exception e) {
			result = e.toString();
		} finally {
			connector.busy = false;
			connector.activity.getApplicationContext().unbindService(connector.connection);
		}
		handler.sendMessage(handler.obtainMessage(what, result));
	}
}
