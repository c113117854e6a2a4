/*
 * Runs one payment at a time. pay checks that the payment app is installed, parses and validates
 * the order JSON, signs and encrypts it into a message/psign pair, and posts it to the
 * order-creation endpoint with PayOrderResponseHandler. That handler starts the payment app call,
 * whose result is handled by callbackHandler, and that handler posts the outcome built by
 * buildSignedPayResult to the result endpoint. The running flag blocks a second pay until
 * finishWithResult, which the handlers call to end a payment, clears it along with the activity
 * and handler.
 */
package com.qualatec.securitypay.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.qualatec.common.DesCipher;
import com.qualatec.common.KeyValue;
import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.IPayResultCallback;
import com.qualatec.securitypay.RequestType;
import com.qualatec.securitypay.ReturnCode;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AliPayer {
	/**
	 * When set, finishWithResult also reports the code here, and OrderStatusResponseHandler
	 * delivers order states to it.
	 */
	public IPayResultCallback	payResultCallback;
	public Activity				activity;
	private Handler				resultHandler;
	/**
	 * True from the start of a pay call until finishWithResult; a pay call made while it is true
	 * returns false.
	 */
	private boolean				running		= false;
	ProgressDialog				progressDialog	= null;
	/**
	 * Order parsed by the latest pay call; buildSignedPayResult reads its ids, so it must be set
	 * before the payment result arrives.
	 */
	private JSONObject			payInfo;
	/**
	 * Built with the no-argument Handler constructor during field initialization, so it is bound
	 * to the looper of the thread that creates this AliPayer.
	 */
	Handler						callbackHandler	= new AliPayCallbackHandler(this);

	/**
	 * Returns false on null arguments, while a payment is running, when the payment app is
	 * missing, or when the order JSON does not parse; otherwise it returns true even if a later
	 * step fails, because that failure is reported through finishWithResult. The first two cases
	 * send nothing to the handler.
	 */
	public boolean pay(String orderJson, Activity activity, Handler resultHandler) {
		if (null == orderJson || null == activity || null == resultHandler) {
			return false;
		}
		if (running) {
			return false;
		}
		// Set before any other step, so each later failure must go through finishWithResult to
		// release it.
		running = true;

		this.activity = activity;
		this.resultHandler = resultHandler;

		/* 下载支付插件 */
		ApkInstaller ai = new ApkInstaller(activity);

		boolean bExist = false;

		List<PackageInfo> lis = ai.context.getPackageManager().getInstalledPackages(0);
		// Scans every installed package, ignoring case, for the payment app's package name.
		for (int i = 0; i < lis.size(); ++i) {
			if (lis.get(i).packageName.equalsIgnoreCase("com.alipay.android.app")) {
				bExist = true;
				break;
			}
		}

		// When the app is missing, the bundled package is copied to the cache directory and a task
		// is started on a new thread with its own progress dialog, but this call still fails just
		// below.
		if (!bExist) {
			final String apkPath = ai.context.getCacheDir().getAbsolutePath() + "/temp.apk";
			ApkInstaller.copyAsset(ai.context, "alipay-msp.apk", apkPath);
			ai.progressDialog = PayNotifier.showProgress(ai.context, null, "正在检测安全支付服务版本", false);
			new Thread(new MspDownloadTask(ai, apkPath)).start();
		}

		// 设备中不存在支付宝支付中心，直接返回
		if (!bExist) {
			finishWithResult(ReturnCode.PAY_MSG_ALIPAY_FAILURE_SPNOTEXIST, PayNotifier.getString(activity, "tw_err_alipay_notexist"));
			return false;
		}

		try {
			payInfo = new JSONObject(orderJson);
		} catch (JSONException e) {
			finishWithResult(ReturnCode.PAY_MSG_JSON_ERROR, PayNotifier.getString(activity, "tw_err_pay_invalidpayinfo"));
			return false;
		}

		try {
			JSONObject jso = payInfo;

			/* 参数检验 */
			PayNotifier.checkPayInfo(PayNotifier.parsePayInfo(jso.toString()), "");

			/* 创建支付请求串 */
			KeyValue kv = new KeyValue();

			// psign covers the plain JSON text, while message carries its encrypted form.
			kv.key = jso.toString();
			kv.value = sign(kv.key);

			kv.key = DesCipher.encrypt(kv.key);

			jso = new JSONObject();
			jso.put("message", kv.key);
			jso.put("psign", kv.value);

			/* 通讯 */
			String url = "https://payment.paysvc.example/PayMobilePbs/servlet/" + RequestType.CREATE_PAY_MESSAGE_REQUEST;
			progressDialog = PayNotifier.showProgress(activity, null, PayNotifier.getString(activity, "tw_alipay_paying"), false);
			PayNotifier.postRequest(activity, jso.toString(), url, new PayOrderResponseHandler(this));

		} catch (Exception e) {
			// A failure after parsing is reported to the handler, yet pay still returns true.
			finishWithResult(ReturnCode.PAY_MSG_FAILURE, e.getMessage());
			return true;
		}
		return true;
	}

	/**
	 * 使用私钥信息对指定的支付参数字符串进行签名。
	 * 
	 * @param plainText
	 *            支付参数字符串
	 * @return 签名结果
	 */
	public static String sign(String plainText) {
		// Stays null if key decoding, key creation or signing throws; the exception is only
		// printed.
		String sign = null;
		try {
			// 构造私钥
			byte[] inPrivate = Base64.decode("", Base64.DEFAULT);
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(inPrivate);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(spec);
			Signature signature = Signature.getInstance("");
			signature.initSign(privateKey);
			signature.update(plainText.getBytes("utf-8"));
			byte[] signs = signature.sign();
			sign = Base64.encodeToString(signs, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * 关闭进度框
	 */
	final void closeProgress() {
		try {
			// The field is nulled after dismissing, so repeat calls do nothing; a failing dismiss
			// is only logged.
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			Log.e("AliPayer", "closeProgress() exception: " + e.toString());
		}
	}

	/**
	 * Splits the response on ';', takes the "result" field and drops its first and last character.
	 * It then removes the span from "&success=" up to "&sign_type=", strips quotes and splits the
	 * rest on '&'. For a="1"&success="true"&sign="s"&sign_type="RSA" the text split is
	 * a=1&sign_type=RSA. A missing marker throws StringIndexOutOfBoundsException, which is not
	 * caught here.
	 */
	String buildSignedPayResult(String payResponse) {
		String signedPayResult = null;
		try {
			JSONObject jsonObject = PayNotifier.splitToJson(payResponse, ";");
			String string = jsonObject.getString("result");
			string = string.substring(1, string.length() - 1);

			// 去掉 success 段，保留 sign_type 及其后内容
			String payResult = string.substring(0, string.indexOf("&success="));
			String signType = string.substring(string.indexOf("&sign_type="));
			JSONObject paySystemResultInfo = PayNotifier.splitToJson((payResult + signType).replace("\"", ""), "&");

			JSONObject resultJson = new JSONObject();
			resultJson.put("applicationId", payInfo.getString("applicationId"));
			resultJson.put("", payInfo.getString(""));
			resultJson.put("merchantId", payInfo.getString("merchantId"));
			resultJson.put("payTypeId", payInfo.getString("payTypeId"));
			resultJson.put("paySystemResultInfo", paySystemResultInfo);

			JSONObject signedJson = new JSONObject();
			signedJson.put("message", resultJson.toString());
			// psign is computed over the same unencrypted text that is placed in message.
			signedJson.put("psign", sign(resultJson.toString()));
			signedPayResult = signedJson.toString();
		} catch (JSONException e) {
			signedPayResult = null;
		}

		return signedPayResult;
	}

	/**
	 * Closes the dialog, sends the code and text to the result handler and the optional callback,
	 * then clears activity and handler and releases running; code that reads payer.activity
	 * afterwards gets null.
	 */
	void finishWithResult(int resultCode, String error) {
		closeProgress();
		PayNotifier.sendMessage(resultHandler, resultCode, error);
		// a result query has no handler: its caller waits on the callback
		if (null != payResultCallback) {
			payResultCallback.onPayResultCallback(resultCode);
		}
		activity = null;
		resultHandler = null;
		running = false;
	}
}
