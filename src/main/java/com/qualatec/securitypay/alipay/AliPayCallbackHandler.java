/*
 * Turns the raw result string carried by a message with what 1 into the payment's final outcome. A
 * status of 4000 ends as cancelled, a failed sign check or any status other than 9000 ends as
 * failure, and 9000 is rebuilt and signed by the payer, then posted to the result endpoint, where
 * PayResultResponseHandler takes the reply. Any exception also ends the payment through
 * finishWithResult.
 */
package com.qualatec.securitypay.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.RequestType;
import com.qualatec.securitypay.ReturnCode;

final class AliPayCallbackHandler extends Handler {
	private AliPayer	payer	= null;

	AliPayCallbackHandler(AliPayer payer) {
		super();
		this.payer = payer;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			String strRet = (String) msg.obj;
			Log.e("AliPayer", strRet);

			switch (msg.what) {
				case 1: {
					int retVal = strRet.indexOf("resultStatus=");
					// For "resultStatus={9000};memo={...}", the start index skips the 14
					// characters of "resultStatus={" and the end stops before "};memo=", giving
					// "9000"; a missing "};memo=" makes substring throw, which ends as failure
					// below.
					String result = strRet.substring(retVal + "resultStatus={".length(), strRet.indexOf("};memo="));
					// 4000：签名校验失败
					if ("4000".equals(result)) {
						payer.finishWithResult(ReturnCode.PAY_MSG_CANCEL, PayNotifier.getString(payer.activity, "check_sign_failed"));
						return;
					}

					PayResultParser payResultParser = new PayResultParser(strRet);
					// 2 表示签名校验通过
					if (payResultParser.checkSign() != 2) {
						payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, PayNotifier.getString(payer.activity, "check_sign_failed"));
						// break leaves the switch, so super.handleMessage still runs.
						break;
					}

					String resultInfo = null;
					if (result.equals("9000")) {
						resultInfo = payer.buildSignedPayResult(strRet);
					} else {
						resultInfo = null;
					}

					// null covers both a non-9000 status and a JSON error inside
					// buildSignedPayResult.
					if (null == resultInfo) {
						payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, PayNotifier.getString(payer.activity, "tw_paying_failed"));
						break;
					}
					PayNotifier.postRequest(payer.activity, resultInfo,
							"https://payment.paysvc.example/PayMobilePbs/servlet/" + RequestType.PAY_RESULT_TERMINAL,
							new PayResultResponseHandler(payer));
				}
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		} catch (Exception e) {
			Log.e("AliPayer AliPayCallback", "HandleMessage(), exception: " + e.getMessage());
			payer.finishWithResult(ReturnCode.PAY_MSG_FAILURE, e.getMessage());

		}
	}
}
