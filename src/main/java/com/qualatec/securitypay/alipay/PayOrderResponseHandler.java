/*
 * Handles the reply to the order-creation request sent by AliPayer.pay. It decrypts and verifies
 * the message, requires resultCode 0000, and builds the payment app's order string from
 * paySystemMsg. It then binds the payment service when needed and hands the string, the code 1 and
 * payer.callbackHandler to a task on a new thread. The payer's progress dialog is then replaced,
 * and any failure ends the payer through finishWithResult.
 */
package com.qualatec.securitypay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.DesCipher;
import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.ReturnCode;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

final class PayOrderResponseHandler extends AsyncHttpResponseHandler {

	private AliPayer	payment	= null;

	PayOrderResponseHandler(AliPayer payer) {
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
			m = DesCipher.decrypt(m);
			// Parsing happens before the signature check, so decrypted text that is not JSON fails
			// as a JSON error rather than as a sign failure.
			JSONObject messageJson = new JSONObject(m);
			if (!PayNotifier.verifySign(m, jso.getString("psign"), "")) {
				payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, "response: " + response);
				return;
			}

			jso = messageJson;
			String resultCode = jso.getString("resultCode");

			if (!"0000".equals(resultCode)) {
				payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, "response: " + response);
				return;
			}

			// Only requires merchantId to be present; a missing key throws JSONException.
			jso.getString("merchantId");
			JSONObject paySystemMessage = jso.getJSONObject("paySystemMsg");
			String partner = paySystemMessage.getString("partner");
			String seller = paySystemMessage.getString("seller");
			String outTradeNo = paySystemMessage.getString("out_trade_no");
			String subject = paySystemMessage.getString("subject");
			String body = paySystemMessage.getString("body");
			String totalFee = paySystemMessage.getString("total_fee");
			String notifyUrl = paySystemMessage.getString("notify_url");
			String sign = paySystemMessage.getString("sign");

			// Each field is written as key="value" and joined by '&', for example
			// partner="p"&seller="s"&...&sign="x"&sign_type="RSA"; only notify_url is URL-decoded
			// first, and no value is escaped.
			String orderInfo = "partner=\"" + partner + "\"";
			orderInfo = orderInfo + "&";
			orderInfo = orderInfo + "seller=\"" + seller + "\"";

			orderInfo = orderInfo + "&";
			orderInfo = orderInfo + "out_trade_no=\"" + outTradeNo + "\"";

			orderInfo = orderInfo + "&";
			orderInfo = orderInfo + "subject=\"" + subject + "\"";

			orderInfo = orderInfo + "&";
			orderInfo = orderInfo + "body=\"" + body + "\"";
			orderInfo = orderInfo + "&";
			orderInfo = orderInfo + "total_fee=\"" + totalFee + "\"";
			orderInfo = orderInfo + "&";
			orderInfo = orderInfo + "notify_url=\"" + URLDecoder.decode(notifyUrl) + "\"";

			orderInfo = orderInfo + "&";
			orderInfo = orderInfo + "sign=\"" + sign + "\"";

			// 设置签名类型
			orderInfo = orderInfo + "&";
			orderInfo = orderInfo + "sign_type=\"" + "RSA" + "\"";

			AlixServiceConnector alixConnector = new AlixServiceConnector();
			Handler handle = payer.callbackHandler;
			Activity activity = payer.activity;
			// If the connector reports busy, the reply is dropped without finishing the payer.
			if (alixConnector.busy) {
				return;
			}
			alixConnector.busy = true;

			alixConnector.activity = activity;
			if (null == alixConnector.service) {
				// Binds through the application context, using an Intent named after the IAlixPay
				// interface.
				alixConnector.activity.getApplicationContext().bindService(new Intent(IAlixPay.class.getName()), alixConnector.connection, Context.BIND_AUTO_CREATE);
			}

			new Thread(new AlixPayTask(alixConnector, orderInfo, 1, handle)).start();

			// The old dialog is closed first, so the payer keeps a reference to only one progress
			// dialog.
			payer.closeProgress();
			payer.progressDialog = PayNotifier.showProgress(payer.activity, null, PayNotifier.getString(payer.activity, "tw_alipay_paying"), false);

		} catch (JSONException e) {
			payer.finishWithResult(ReturnCode.PAY_MSG_JSON_ERROR, "response: " + response);
		} catch (Exception e) {
			payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, "response: " + response);
		}
	}

	@Override
	public final void onFailure(Throwable error, String content) {
		payment.finishWithResult(ReturnCode.PAY_MSG_FAILURE, (null == content) ? PayNotifier.getString(payment.activity, "tw_err_alipay_notexist") : content);
	}
}
