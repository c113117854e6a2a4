/*
 * Pairs one GameInterface pay callback with the Handler that the callback reports to.
 */
package com.qualatec.securitypay.cmpay;

import android.os.Handler;

import cn.cmgame.billing.api.GameInterface;

public final class CmPayContext {
	/**
	 * Passing this lets the callback read handler later, when results arrive.
	 */
	public final GameInterface.IPayCallback callback = new CmPayCallback(this);
	public Handler handler;
}
