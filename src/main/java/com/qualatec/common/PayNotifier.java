/*
 * Static helpers shared by the payment code. Resources are looked up by name in the app's own
 * package, and SIM and device data come from TelephonyManager and WifiManager. Requests go out as
 * asynchronous JSON POSTs through one lazily created AsyncHttpClient. postRequest passes every URL
 * through serverUrl, so the qualatec.server system property redirects all of its traffic to
 * another host while keeping the path. The remaining helpers parse and check pay parameters, split
 * key=value text and verify RSA signatures.
 */
package com.qualatec.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付公共工具：资源查找、消息通知、SIM 卡信息、网络请求与签名校验
 */
public final class PayNotifier {
	private static AsyncHttpClient httpClient;

	/**
	 * 按名称取字符串资源，不存在时返回 null
	 */
	public static String getString(Context context, String name) {
		int id = getResId(context, name, "string");
		// getIdentifier yields 0 when no resource matches, so 0 is mapped to null here instead of
		// reaching getString, which would throw for it.
		return id == 0 ? null : context.getString(id);
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	private static int getResId(Context context, String name, String type) {
		// The search runs only in the app's own package, and each typed wrapper above returns this
		// 0-on-miss result unchanged.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 向 handler 发送 what 与 obj，handler 为空时忽略
	 */
	public static void sendMessage(Handler handler, int what, String obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts, so an absent, locked or not-yet-ready SIM all give false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 由 SIM 卡的 MCC+MNC 得到运营商编码，未知时返回空串
	 */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mccMnc = tm.getSimOperator();
		if (mccMnc == null) {
			return "";
		}
		// MCC 460 is mainland China, and each MNC group below maps to one carrier code. Any other
		// value, including an empty string, falls through to "". For example, "46002" returns
		// "01".
		if (mccMnc.equals("46000") || mccMnc.equals("46002") || mccMnc.equals("46007") || mccMnc.equals("46008")) {
			return Operator.CHINAMOBILE.code;
		}
		if (mccMnc.equals("46001") || mccMnc.equals("46006") || mccMnc.equals("46009")) {
			return Operator.CHINAUNICOM.code;
		}
		if (mccMnc.equals("46003") || mccMnc.equals("46005") || mccMnc.equals("46011")) {
			return Operator.CHINATELECOM.code;
		}
		return "";
	}

	/**
	 * 返回 {imei, imsi, mac}，读取失败的项为空串
	 */
	public static String[] getDeviceInfo(Context context) {
		// Slots start as empty strings. If a getter throws partway, the later slots keep ""; for
		// example, a failure in getSubscriberId leaves imsi and mac empty. A getter that returns
		// null stores null.
		String[] info = { "", "", "" };
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			info[0] = tm.getDeviceId();
			info[1] = tm.getSubscriberId();
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			info[2] = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return info;
	}

	/**
	 * 异步 POST，应答交给 handler。设置 qualatec.server（如 http://127.0.0.1:8090）时改发到该主机
	 */
	public static void postRequest(Context context, String content, String url, AsyncHttpResponseHandler handler) {
		if (httpClient == null) {
			// Created on the first call and reused for every later post.
			httpClient = new AsyncHttpClient();
		}
		try {
			httpClient.post(context, serverUrl(url), new StringEntity(content, "UTF-8"), "application/json", handler);
		} catch (Exception e) {
			// Errors raised while building the request reach the same handler callback as network
			// failures, so callers have one failure path. Examples are an unsupported encoding, or
			// serverUrl failing on a URL with no path.
			handler.onFailure(e, e.getMessage());
		}
	}

	public static String serverUrl(String url) {
		String server = System.getProperty("qualatec.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	public static JSONObject parsePayInfo(String payInfo) throws JSONException {
		return new JSONObject(payInfo);
	}

	/**
	 * 必填支付参数缺失或等于 emptyValue 时抛出异常
	 */
	public static void checkPayInfo(JSONObject payInfo, String emptyValue) {
		String[] required = { "merchantId", "orderNumber", "applicationId", "goodsId", "totalFee" };
		for (String key : required) {
			// optString returns emptyValue for a missing key, so absent and placeholder values
			// fail alike. The loop stops at the first bad key in the listed order.
			if (payInfo.optString(key, emptyValue).equals(emptyValue)) {
				throw new IllegalArgumentException("invalid pay info: " + key);
			}
		}
	}

	/**
	 * 将 "k1=v1{sep}k2=v2" 拆为 JSON，值中可含 '='
	 */
	public static JSONObject splitToJson(String text, String separator) throws JSONException {
		JSONObject json = new JSONObject();
		// String.split treats separator as a regular expression, so characters such as '|' or '.'
		// need escaping to be taken literally.
		for (String pair : text.split(separator)) {
			int pos = pair.indexOf('=');
			// pos > 0 skips pairs without '=' and pairs with an empty key. Splitting at the first
			// '=' keeps later ones in the value: "sign=ab==" gives key "sign" and value "ab==". A
			// repeated key keeps its last value.
			if (pos > 0) {
				json.put(pair.substring(0, pos), pair.substring(pos + 1));
			}
		}
		return json;
	}

	/**
	 * RSA 公钥（Base64 X.509）校验 Base64 签名，任何错误都视为校验失败
	 */
	public static boolean verifySign(String content, String sign, String publicKey) {
		try {
			// The key text is Base64-decoded and read as an X.509 public key. The content is
			// verified as its UTF-8 bytes with SHA1withRSA.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("utf-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	public static ProgressDialog showProgress(Context context, String title, String message, boolean cancelable) {
		// The spinner is indeterminate and is already showing when it is returned; the caller
		// dismisses it.
		return ProgressDialog.show(context, title, message, true, cancelable);
	}
}
