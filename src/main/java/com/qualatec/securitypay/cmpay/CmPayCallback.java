/*
 * Turns GameInterface billing results into this library's return codes and forwards each one
 * through PayNotifier to the handler of the owning CmPayContext. The handler is read when the
 * callback fires, so it must be set before payment results arrive.
 */
package com.qualatec.securitypay.cmpay;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.ReturnCode;

final class CmPayCallback implements GameInterface.IPayCallback {
	private CmPayContext owner;

	CmPayCallback(CmPayContext ctt) {
		this.owner = ctt;
	}

	public final void onResult(int resultcode, String payCode, Object extendInfo) {
		int retcode;
		String retmsg = null;

		// Code 1 breaks out to the success send below. Code 2 is a failure whose message names
		// payCode. Every other code, including unknown ones, is reported as a cancel with a null
		// message.
		switch (resultcode) {
		case 1:
			// Success is reported with a null message.
			break;
		case 2:
			retcode = ReturnCode.PAY_MSG_FAILURE;
			retmsg = "购买道具：[" + payCode + "] 失败！";
			PayNotifier.sendMessage(this.owner.handler, retcode, retmsg);
			return;
		default:
			retcode = ReturnCode.PAY_MSG_CANCEL;
			PayNotifier.sendMessage(this.owner.handler, retcode, retmsg);
			return;
		}
		retcode = ReturnCode.PAY_MSG_SUCCESS;
		PayNotifier.sendMessage(this.owner.handler, retcode, null);
	}
}
