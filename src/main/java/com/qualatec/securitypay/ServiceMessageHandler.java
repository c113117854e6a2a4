/*
 * Like PayMessageHandler, but the no-argument Handler constructor binds it to the creating
 * thread's Looper, so it must be built on a thread that has one.
 */
package com.qualatec.securitypay;

import android.os.Handler;
import android.os.Message;

final class ServiceMessageHandler extends Handler {
	private PayProcessor processor;
	ServiceMessageHandler (PayProcessor processor) {
		super();
		this.processor=processor;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		PayProcessor.handleResult(this.processor, msg);
	}
}
