/*
 * Handles the server's reply to an order-status query. The message is decrypted and its signature
 * is checked against psign; on resultCode 0000 the orderStat value is passed to the payer's
 * callback, or -1 when it is missing or not a number. This success path does not call
 * finishWithResult, while every other outcome, including network failure, ends the payer.
 */
package com.qualatec.securitypay.alipay;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.DesCipher;
import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.IPayResultCallback;
import com.qualatec.securitypay.ReturnCode;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderStatusResponseHandler extends AsyncHttpResponseHandler {

	private AliPayer	payment	= null;

	public OrderStatusResponseHandler(AliPayer payer) {
		super();
		this.payment = payer;
	}

	@Override
	public final void onSuccess(String response) {
		AliPayer payer = payment;
		try {
			JSONObject jso = new JSONObject(response);

			// 通讯参数校验
			String m = jso.getString("message");
			String m1 = DesCipher.decrypt(m);
			// The signature is checked against the decrypted text, not the encrypted message.
			if (!PayNotifier.verifySign(m1, jso.getString("psign"), "")) {
				payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, "response: " + response);
				return;
			}

			jso = new JSONObject(m1);
			String resultCode = jso.getString("resultCode");
			if (resultCode.equals("0000")) {
				// With no callback set, a 0000 reply is dropped without any report.
				IPayResultCallback callback = payer.payResultCallback;
				if (null != callback) {
					int orderStat;
					try {
						orderStat = Integer.parseInt(jso.getString("orderStat"));
					} catch (Exception e) {
						orderStat = -1;
					}
					callback.onPayResultCallback(orderStat);
				}
			} else {
				payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, "response: " + resultCode);
			}
		} catch (JSONException e) {
			payer.finishWithResult(ReturnCode.PAY_MSG_JSON_ERROR, "response: " + response);
		} catch (Exception e) {
			e.printStackTrace();
			payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, "response: " + response);
		}
	}

	@Override
	public final void onFailure(Throwable error, String content) {
		// When the reply has no body, the localized network error text is reported instead.
		payment.finishWithResult(ReturnCode.PAY_MSG_FAILURE, (null == content) ? PayNotifier.getString(payment.activity, "tw_err_network") : content);
	}
}
