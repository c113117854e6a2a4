/*
 * Handles the reply to the signed payment result posted by AliPayCallbackHandler. A verified
 * message with resultCode 0000 ends the payer with PAY_MSG_SUCCESS. A failed check, any other code
 * or a network failure ends it with PAY_MSG_ALIPAY_CHECKSIGN_FAILURE, and unparsable JSON ends it
 * with PAY_MSG_JSON_ERROR.
 */
package com.qualatec.securitypay.alipay;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.ReturnCode;

import org.json.JSONException;
import org.json.JSONObject;

final class PayResultResponseHandler extends AsyncHttpResponseHandler {

	private AliPayer	payment	= null;

	PayResultResponseHandler(AliPayer payer) {
		super();
		this.payment = payer;
	}

	@Override
	public final void onSuccess(String response) {
		AliPayer payer = payment;
		try {
			JSONObject jso = new JSONObject(response);
			String message = jso.getString("message");
			// Unlike the other replies, message is verified and parsed as plain text without
			// decryption, in the form built by buildSignedPayResult.
			if (!PayNotifier.verifySign(message, jso.getString("psign"), "")) {
				payer.finishWithResult(ReturnCode.PAY_MSG_ALIPAY_CHECKSIGN_FAILURE, "response: " + response);
				return;
			}
			jso = new JSONObject(message);
			String resultCode = jso.getString("resultCode");
			if (!"0000".equals(resultCode)) {
				payer.finishWithResult(ReturnCode.PAY_MSG_ALIPAY_CHECKSIGN_FAILURE, "response: " + response);
			} else {
				payer.finishWithResult(ReturnCode.PAY_MSG_SUCCESS, null);
			}
		} catch (JSONException e) {
			payer.finishWithResult(ReturnCode.PAY_MSG_JSON_ERROR, "response: " + response);
		}
	}

	@Override
	public final void onFailure(Throwable error, String content) {
		// content may be null here and is passed on as the error text.
		payment.finishWithResult(ReturnCode.PAY_MSG_ALIPAY_CHECKSIGN_FAILURE, content);
	}
}
