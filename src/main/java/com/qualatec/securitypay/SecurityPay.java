/*
 * Static payment entry points sharing the PaySettings singleton. initGameInterface may initialize
 * GameInterface by reflection and always starts InitPayService; pay and payByChannel require
 * PaySettings.initialized, parse the order JSON, then route by channel code or merchantInfo.remark
 * to PayProcessor.pay or SelectPayMethodActivity. The latest order number and callback live in
 * static fields that notifyCallback reuses. Other methods wrap GameInterface exit, music and
 * more-games calls, query order status and describe goods.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.Operator;
import com.qualatec.common.DesCipher;
import com.qualatec.common.PayNotifier;
import com.qualatec.securitypay.alipay.AliPayer;
import com.qualatec.securitypay.alipay.OrderStatusResponseHandler;
import com.qualatec.securitypay.bean.PayItem;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SecurityPay {
	/**
	 * Reassigned by each reflective lookup below; no method reuses a class found earlier.
	 */
	private static Class<?> gameInterfaceClass;
	/**
	 * Set whenever an order's JSON parses and sent with every callback, so a failure before
	 * parsing reports the previous order's number, or null if none has parsed.
	 */
	private static String lastOrderNumber;
	/**
	 * Stored by payByChannel after the order parses and by pay before opening the selection
	 * screen; notifyCallback reads it.
	 */
	private static IPayCallback payCallback;

	public static void initGameInterface(Activity mainActivity) {
		try {
			// GameInterface is set up only when the SIM operator code matches the operator
			// constant; reflection or invocation failures are caught and logged.
			String operation = PayNotifier.getSimOperator(mainActivity);
			if (operation.equals(Operator.CHINAMOBILE.code)) {
				gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
				if (gameInterfaceClass != null) {
					Method m = gameInterfaceClass.getMethod("initializeApp", android.app.Activity.class, String.class, String.class, String.class);
					m.invoke(gameInterfaceClass, mainActivity, null, "示例工作室", null);
				}
			}
		} catch (Exception exp) {
			System.out.println("GameInterface not init");
		} finally {
			// The finally block starts InitPayService through the application context whether or
			// not the operator matched or GameInterface initialization succeeded.
			Intent start = new Intent(mainActivity, InitPayService.class);
			mainActivity.getApplicationContext().startService(start);
		}
	}

	/**
	 * Pays by numeric channel code: 1000 ALIPAY, 3001 CUCC, 4000 CMCC, 5000 CTCC, 6000 MM, 7000
	 * CMCARTOON, 8000 CUBROADBAND; 2000 picks the method from merchantInfo.remark.
	 */
	public static void payByChannel(String orderInfo, Activity activity, IPayCallback payCallback, int payChannel) {
		if (orderInfo == null || activity == null || payCallback == null) {
			return;
		}
		PaySettings paySetting = PaySettings.getInstance();
		if (!paySetting.initialized) {
			payCallback.onPayCallback(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, PayNotifier.getString(activity, "tw_err_paysettings_notinit"), lastOrderNumber);
			return;
		}
		JSONObject json = null;
		try {
			// The order must be a JSON object with a readable orderNumber; otherwise the caller
			// gets the invalid-payinfo message and nothing is stored.
			json = new JSONObject(orderInfo);
			lastOrderNumber = json.getString("orderNumber");
		} catch (JSONException e) {
			payCallback.onPayCallback(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, PayNotifier.getString(activity, "tw_err_pay_invalidpayinfo"), lastOrderNumber);
			System.out.println("JSONException;");
			return;

		}
		// Callback and activity are stored only after parsing succeeds, so a rejected order leaves
		// the previous ones in place.
		SecurityPay.payCallback = payCallback;
		paySetting.currentActivity = activity;
		PayProcessor processor = new PayProcessor(orderInfo, activity);
		// When isValid returns false this method makes no callback of its own.
		if (processor.isValid()) {
			// 按渠道编码选择支付方式，2000 表示按商户配置选择
			switch (payChannel) {
			// Example: remark "CTCC" pays with PayMethod.CTCC and "NONE" with PHONEPAY; any other
			// remark reports the invalid-payinfo message.
			case 2000:
				String operation = PaySettings.getInstance().merchantInfo.remark;
				if (operation != null && operation.equals("NONE")) {
					processor.pay(PayMethod.PHONEPAY);
				} else if (operation.equals("MM")) {
					processor.pay(PayMethod.MM); // 单机 MMPAY
				} else if (operation.equals("CMCC")) {
					processor.pay(PayMethod.CMCC); // 单机 CMPAY
				} else if (operation.equals("CUCC")) {
					processor.pay(PayMethod.CUCC); // 单机 CUPAY
				} else if (operation.equals("CTCC")) {
					processor.pay(PayMethod.CTCC); // 单机 CTPAY
				} else if (operation.equals("CMCARTOON")) {
					processor.pay(PayMethod.CMCARTOON); // 单机 CMCARTOON
				} else if (operation.equals("CUBROADBAND")) {
					processor.pay(PayMethod.CUBROADBAND); // 单机 CUBROADBAND
				} else {
					payCallback.onPayCallback(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, PayNotifier.getString(activity, "tw_err_pay_invalidpayinfo"), lastOrderNumber);
				}
				break;
			case 1000:
				processor.pay(PayMethod.ALIPAY); // 支付宝
				break;
			case 3001:
				processor.pay(PayMethod.CUCC); // 联通计费
				break;
			case 4000:
				processor.pay(PayMethod.CMCC); // 移动计费
				break;
			case 5000:
				processor.pay(PayMethod.CTCC); // 电信计费
				break;
			case 6000:
				processor.pay(PayMethod.MM); // 单机 MMPAY
				break;
			case 7000:// 单机 CMCARTOON
				processor.pay(PayMethod.CMCARTOON);
				break;
			case 8000:// 单机CUBROADBAND
				processor.pay(PayMethod.CUBROADBAND);
				break;
			default:
				payCallback.onPayCallback(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, PayNotifier.getString(activity, "tw_err_pay_invalidpayinfo"), lastOrderNumber);
				break;
			}
		}
	}

	/**
	 * 支付
	 */
	public static void pay(String orderInfo, Activity activity, IPayCallback payCallback) {
		// 检查payInfo有效性
		if (orderInfo == null || activity == null || payCallback == null) {
			return;
		}
		// pay repeats the initialization and parse checks; remark "NONE" opens
		// SelectPayMethodActivity with the order JSON, and each other known remark maps to a
		// channel code, e.g. "MM" to 6000 and then PayMethod.MM.
		PaySettings paySetting = PaySettings.getInstance();
		if (!paySetting.initialized) {
			payCallback.onPayCallback(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, PayNotifier.getString(activity, "tw_err_paysettings_notinit"), lastOrderNumber);
			return;
		} else {
			JSONObject json = null;
			try {
				json = new JSONObject(orderInfo);
				lastOrderNumber = json.getString("orderNumber");
			} catch (JSONException e) {
				payCallback.onPayCallback(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, PayNotifier.getString(activity, "tw_err_pay_invalidpayinfo"), lastOrderNumber);
				System.out.println("JSONException;");
				return;

			}
			paySetting.currentActivity = activity;
			String operation = PaySettings.getInstance().merchantInfo.remark;
			if (operation != null && operation.equals("NONE")) {
				// The Intent carries only the order string and a flag, so the callback is kept in
				// the static field for notifyCallback.
				SecurityPay.payCallback = payCallback;
				Intent intent = new Intent(activity, SelectPayMethodActivity.class);
				// Orientations other than landscape and portrait add no isVertical extra, leaving
				// the choice to the selection screen.
				int ori = activity.getResources().getConfiguration().orientation;
				if (ori == Configuration.ORIENTATION_LANDSCAPE) {
					intent.putExtra("isVertical", false);
				} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
					intent.putExtra("isVertical", true);
				}
				intent.putExtra("order", orderInfo);
				activity.startActivity(intent);
			} else if (operation.equals("MM")) {
				SecurityPay.payByChannel(orderInfo, activity, payCallback, 6000);
			} else if (operation.equals("CMCC")) {
				SecurityPay.payByChannel(orderInfo, activity, payCallback, 4000);
			} else if (operation.equals("CUCC")) {
				SecurityPay.payByChannel(orderInfo, activity, payCallback, 3001);
			} else if (operation.equals("CTCC")) {
				SecurityPay.payByChannel(orderInfo, activity, payCallback, 5000);
			} else if (operation.equals("CMCARTOON")) {
				SecurityPay.payByChannel(orderInfo, activity, payCallback, 7000);
			} else if (operation.equals("CUBROADBAND")) {
				SecurityPay.payByChannel(orderInfo, activity, payCallback, 8000);
			} else {
				payCallback.onPayCallback(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, PayNotifier.getString(activity, "tw_err_pay_invalidpayinfo"), lastOrderNumber);
			}
		}
	}

	/**
	 * Reports a result for the latest parsed order to the latest stored callback; it assumes pay
	 * or payByChannel has stored one.
	 */
	public static void notifyCallback(int code, String msg) {
		payCallback.onPayCallback(code, msg, lastOrderNumber);
	}

	/**
	 * 退出游戏
	 */
	public static void exitGame(Activity activity, IExitCallback exitCallback) {
		// Calls GameInterface directly; if the call throws, the exception is printed and the
		// activity is finished instead.
		try {
			GameInterface.exit(activity, new ExitCallbackAdapter(exitCallback));
		} catch (Exception exp) {
			System.out.println(exp.toString());
			activity.finish();
		}
	}
	
	/**
	 * Reflective variant: calls initializeApp(Activity) and then exit(Context) on GameInterface,
	 * finishing the activity if any lookup or call fails.
	 */
	public static void exitGameSdk(Activity activity) {
		try {
			gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
			if (gameInterfaceClass != null) {
				Method m = gameInterfaceClass.getMethod("initializeApp", android.app.Activity.class);
				m.invoke(gameInterfaceClass, activity);
				m = gameInterfaceClass.getMethod("exit", android.content.Context.class);
				m.invoke(gameInterfaceClass, activity);
			}
		} catch (Exception exp) {
			System.out.println(exp.toString());
			activity.finish();
		}
	}
	
	/**
	 * Signs the plaintext JSON of merchant ids, operation code and order number as psign, sends
	 * the same JSON DesCipher-encrypted as message, and lets OrderStatusResponseHandler handle the
	 * reply.
	 */
	public static void queryPayResult(Activity activity, String orderNumber, IPayResultCallback payResultCallback) {
		 AliPayer payer = new AliPayer();
		 payer.payResultCallback=payResultCallback;
		 payer.activity=activity;
		 JSONObject json = new JSONObject();
		 JSONObject request = new JSONObject();
		 try {
			 json.put("applicationId", PaySettings.getInstance().merchantInfo.applicationId);
			 json.put("op", PaySettings.getInstance().getOperationCode());
			 json.put("merchantId", PaySettings.getInstance().merchantInfo.merchantId);
			 json.put("orderNumber", orderNumber);
				
			 request.put("psign", AliPayer.sign(json.toString()));
			 request.put("message", DesCipher.encrypt(json.toString()));
			 String url = "https://payment.example/PayMobilePbs/servlet/" + RequestType.QUERY_PAY_MESSAGE_REQUEST.toString(); 		
			 PayNotifier.postRequest(payer.activity, request.toString(), url, new OrderStatusResponseHandler(payer));
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}

	/**
	 * Returns false when GameInterface cannot be found or the call fails.
	 */
	public static boolean isMusicEnabled() {
		try {
			gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
			if (gameInterfaceClass != null) {
				Method m = gameInterfaceClass.getMethod("isMusicEnabled");
				return (Boolean)m.invoke(gameInterfaceClass);
			}
		} catch (Exception exp) {
			System.out.println("GameInterface not init");
		}
		return false;
	}

	public static void showMoreGames(Context ctx) {
		try {
			gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
			if (gameInterfaceClass != null) {
				Method m = gameInterfaceClass.getMethod("viewMoreGames", android.content.Context.class);
				m.invoke(gameInterfaceClass, ctx);
			}
		} catch (Exception exp) {
			System.out.println("GameInterface not init");
		}
	}

	/**
	 * Returns null when not initialized or on a JSONException; otherwise a JSON array of goodsId,
	 * goodsName from desc and price, e.g. "[]" for no goods.
	 */
	public static String getGoodsList() {

		String s = null;
		if (!PaySettings.getInstance().initialized) {
			return s;
		}
		JSONArray list = new JSONArray();
		List<PayItem> goods = PaySettings.getInstance().merchantInfo.resolveGoods();
		try {
			for (int i = 0; i < goods.size(); i++) {
				JSONObject item = new JSONObject();
				item.put("goodsId", goods.get(i).goodsId);
				item.put("goodsName", goods.get(i).desc);
				item.put("price", goods.get(i).price);
				list.put(item);
			}

		} catch (JSONException exp) {
			System.out.println(exp.toString());
			return null;
		}
		return list.toString();
	}

	/**
	 * Builds one getGoodsList-style entry, or null when not initialized or not found; findGoods is
	 * looked up again for each field.
	 */
	public static String getGoodsInfo(String goodsId) {
		String s = null;
		if (!PaySettings.getInstance().initialized) {
			return s;
		}
		if (PayProcessor.findGoods(goodsId) != null) {
			JSONObject item = new JSONObject();
			try {
				item.put("goodsId", PayProcessor.findGoods(goodsId).goodsId);
				item.put("goodsName", PayProcessor.findGoods(goodsId).desc);
				item.put("price", PayProcessor.findGoods(goodsId).price);
			} catch (JSONException exp) {
				return s;
			}
			return item.toString();
		}
		return s;
	}

}
