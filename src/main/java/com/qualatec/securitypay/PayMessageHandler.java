/*
 * Handler bound to a caller-chosen Looper that hands each message, with its PayProcessor, to the
 * static PayProcessor.handleResult on that looper's thread.
 */
package com.qualatec.securitypay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PayMessageHandler extends Handler {
	private PayProcessor processor;
	PayMessageHandler (PayProcessor processor, Looper looper) {
		super(looper);
		this.processor=processor;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		PayProcessor.handleResult(this.processor, msg);
	}
}
