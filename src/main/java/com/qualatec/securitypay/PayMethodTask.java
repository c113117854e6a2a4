/*
 * Runnable that defers a payment: when run it calls dispatchPay on its PayProcessor with the
 * method fixed at construction.
 */
package com.qualatec.securitypay;

final class PayMethodTask implements Runnable {
	private PayProcessor processor;
	private final PayMethod payMethod;

	PayMethodTask(PayProcessor processor, PayMethod method) {
		this.processor = processor;
		this.payMethod = method;
	}

	@Override
	public final void run() {
		this.processor.dispatchPay(this.payMethod);
		
	}
}
