/*
 * Turns one order JSON into a payment through one of several billing channels, then reports the
 * outcome to a server. A caller builds a PayProcessor, calls isValid once to create the result
 * handler and build the lookup maps, and then calls pay. The flow is pay, then dispatchPay, which
 * picks a channel id, then payChannel, which calls the matching SDK. Results come back as handler
 * messages, which handleResult turns into a status report and a callback. Shared state lives in
 * the static payOrder and in the PaySettings singleton, which supplies the operator, province,
 * ICCID and the merchant data that the report uses.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.smspay.EgamePayListener;

import com.qualatec.common.BinaryIndexLookup;
import com.qualatec.common.DesCipher;
import com.qualatec.common.Operator;
import com.qualatec.common.PayNotifier;
import com.qualatec.common.Province;
import com.qualatec.securitypay.alipay.AliPayer;
import com.qualatec.securitypay.bean.PayInfo;
import com.qualatec.securitypay.bean.PayItem;
import com.qualatec.securitypay.bean.PayOrder;
import com.qualatec.securitypay.cmpay.CmPayContext;
import com.qualatec.securitypay.ctpay.CtPayListener;
import com.qualatec.securitypay.cupay.CuPayContext;
import com.qualatec.securitypay.cupay.CuPayParams;
import com.qualatec.securitypay.cupay.CuPayResultListener;
import com.qualatec.securitypay.mmpay.MmBillingListener;
import com.qualatec.securitypay.mmpay.MmPayOrder;
import com.qualatec.securitypay.record.PayRecordStore;
import com.qualatec.securitypay.ui.SelectOperatorActivity;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;
import com.qualatec.securitypay.ui.UnicomBroadbandActivity;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;
import sms.purchasesdk.cartoon.PurchaseCode;
import sms.purchasesdk.cartoon.order.Order;
import sms.purchasesdk.cartoon.order.OrderSender;
import sms.purchasesdk.cartoon.parse.IapXmlParser;
import sms.purchasesdk.cartoon.util.GlobalConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one order, because the parsed codes, the maps and the selected channel are
 * all held in fields. isValid must run before pay, since pay and dispatchPay use the handler and
 * the maps that isValid creates.
 */
public final class PayProcessor {
	// 商品信息
	public static PayOrder payOrder;
	static {
		// Captured once, when the class is initialized. If PaySettings.merchantInfo is reassigned
		// later, findGoods and buildChannelMap still read the object captured here.
		payOrder = PaySettings.getInstance().merchantInfo;
	}

	/**
	 * Set by isValid to the goods whose goodsId equals the order's payCode; its desc is used as
	 * the subject or name in several channel payloads.
	 */
	public PayItem payItem;
	// 根据支付渠道id快速查找支付渠道
	public HashMap channelMap;
	// 根据支付方式id快速查找支付方式
	public HashMap payMethodMap;
	// 支付的商品id
	public String goodsCode;

	// 统计支付记录
	private HashMap records = new HashMap();

	/**
	 * The raw order text, parsed in isValid and passed unchanged to SelectOperatorActivity when
	 * the operator has to be chosen by the user.
	 */
	private String orderJson;
	/**
	 * Read from the order in isValid and copied into goodsCode, which is the key into each
	 * channel's goodsInfo.
	 */
	public String payCode;

	/**
	 * Copied from PaySettings by resolveOperator; a null or empty operatorCode makes PHONEPAY open
	 * the operator picker instead of choosing a channel itself.
	 */
	private String operatorCode;
	private String provinceCode;

	// 订单号
	private String orderNumber;

	// 支付选择
	private String selectedPayType;

	/**
	 * Used for resources, SIM checks, starting activities and network state, and finished by
	 * handleResult when no main looper is used.
	 */
	Activity activity;
	/**
	 * Null until isValid runs; every failure and SDK result in this class is delivered through it.
	 */
	public Handler handler;
	/**
	 * Chooses between PayMessageHandler on the activity's main looper and ServiceMessageHandler,
	 * and decides whether pay posts the dispatch or runs it directly.
	 */
	boolean useMainLooper;
	/**
	 * Assigned only in reportPayStatus, just before the report is built.
	 */
	PaySettings settings;

	/**
	 * The flag picks the threading mode; the two-argument form below uses the main looper.
	 */
	public PayProcessor(String orderJson, Activity activity, boolean useMainLooper) {
		init(orderJson, activity, useMainLooper);

	}

	public PayProcessor(String orderJson, Activity activity) {
		init(orderJson, activity, true);
	}

	/**
	 * Only stores the arguments and loads the operator and province; the handler and the maps are
	 * built later by isValid.
	 */
	private void init(String orderJson, Activity activity, boolean useMainLooper) {
		this.orderJson = orderJson;
		this.activity = activity;
		this.useMainLooper = useMainLooper;
		// With a null number, resolveOperator only copies the operator and province codes from
		// PaySettings and returns before any lookup.
		resolveOperator(null);

	}

	/**
	 * 根据订单以及初始化获取到的支付渠道信息，构造Map。
	 */
	public final boolean isValid() {
		// Stays false on every early return, so the caller can tell a failed setup from a ready
		// one. Each failure has also been sent to the handler as a message.
		boolean flag = false;

		// The handler is made first so that the JSON and goods errors below have somewhere to go.
		if (this.useMainLooper)
			this.handler = new PayMessageHandler(this, this.activity.getMainLooper());
		else
			this.handler = new ServiceMessageHandler(this);

		JSONObject jPayInfo = null;
		try {
			// getString throws when payCode or orderNumber is missing, and that is reported as
			// PAY_MSG_JSON_ERROR.
			jPayInfo = new JSONObject(this.orderJson);
			this.payCode = jPayInfo.getString("payCode");
			this.orderNumber = jPayInfo.getString("orderNumber");
		} catch (JSONException e) {
			PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_JSON_ERROR,
					PayNotifier.getString(this.activity, "tw_err_pay_invalidpayinfo"));
			System.out.println("JSONException;");
			return flag;
		}

		// A null result means the code is not among payOrder's goods, or payOrder itself is null.
		this.payItem = PayProcessor.findGoods(this.payCode);

		if (null == this.payItem) {
			PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_FAILURE_INVALIDGOOD,
					PayNotifier.getString(this.activity, "tw_err_pay_invalidgood"));
			System.out.println("null == jGood");
			return flag;
		}

		this.goodsCode = this.payCode;

		// This must come before buildPayMethodMap, which iterates channelMap.
		this.channelMap = buildChannelMap();
		if (null == this.channelMap) {
			PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_FAILURE_NOPAYMETHOD,
					PayNotifier.getString(this.activity, "tw_err_pay_nopaymethod"));
			System.out.println("null == mapPayMethod");
			return flag;
		}

		// Groups the channels by method, filtered by the current operator and province.
		this.payMethodMap = buildPayMethodMap();
		return true;
	}

	/**
	 * 支付调用
	 */
	public final void pay(PayMethod payMethod) {
		// In main-looper mode the dispatch is posted, so SDK calls and activity starts run on the
		// main thread. Otherwise they run on the calling thread.
		if (this.useMainLooper) {
			this.handler.post(new PayMethodTask(this, payMethod));
		}
		else
			dispatchPay(payMethod);
	}

	/**
	 * 根据支付方式分发到不同的支付渠道
	 */
	void dispatchPay(PayMethod payMethod) {
		// 不支持当前支付方式
		if (null == this.payMethodMap) {
			// Null when isValid failed before the method map was built.
			PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_FAILURE_NOPAYMETHOD,
					PayNotifier.getString(this.activity, "tw_err_paymethod_notsupport"));
			return;
		}

		ArrayList payChannelIds = (ArrayList) this.payMethodMap.get(payMethod);
		// Only methods that depend on the grouped list need an entry. The six direct carrier
		// methods each map to one fixed channel id, so they pass with no list; in practice ALIPAY
		// and PHONEPAY are the ones checked here.
		if (null == payChannelIds &&
				PayMethod.CMCC != payMethod &&
				PayMethod.MM != payMethod &&
				PayMethod.CUCC != payMethod &&
				PayMethod.CTCC != payMethod &&
				PayMethod.CUBROADBAND != payMethod &&
				PayMethod.CMCARTOON != payMethod) {
			PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_FAILURE_NOPAYMETHOD,
					PayNotifier.getString(this.activity, "tw_err_paymethod_notsupport"));
			return;
		}

		switch (payMethod) {
		case ALIPAY:
			// The first id in the ALIPAY list is used; buildPayMethodMap adds only channels that
			// pass its operator or province test.
			payChannel(((String) payChannelIds.get(0)));
			break;
		case CMCC:
			// Each direct carrier method follows the same checks. A SIM must be present, and the
			// SIM operator must equal the method's Operator code, or PAY_MSG_UNCORRECT_BUILD_ERROR
			// is sent and no channel is called. For example, a CMCC payment on a SIM from another
			// operator stops here.
			if (PayNotifier.hasSimCard(this.activity)) {
				if (!PayNotifier.getSimOperator(this.activity).equals(
						Operator.CHINAMOBILE.code)) {
					PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_UNCORRECT_BUILD_ERROR, "版本不匹配");
					return;
				}

				payChannel(PayChannel.CMPAY.toString());
			} else {
				PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_SIMCARD_ERROR,
						PayNotifier.getString(this.activity, "tw_err_simcard"));
			}
			break;
		case CTCC:
			if (PayNotifier.hasSimCard(this.activity)) {
				if (!PayNotifier.getSimOperator(this.activity).equals(
						Operator.CHINATELECOM.code)) {
					PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_UNCORRECT_BUILD_ERROR, "版本不匹配");
					return;
				}
				payChannel(PayChannel.CTPAY.toString());
			} else {
				PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_SIMCARD_ERROR,
						PayNotifier.getString(this.activity, "tw_err_simcard"));
			}
			break;
		case CUCC:
			if (PayNotifier.hasSimCard(this.activity)) {
				if (!PayNotifier.getSimOperator(this.activity).equals(
						Operator.CHINAUNICOM.code)) {
					PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_UNCORRECT_BUILD_ERROR, "版本不匹配");
					return;
				}
				payChannel(PayChannel.CUPAY.toString());
			} else {
				PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_SIMCARD_ERROR,
						PayNotifier.getString(this.activity, "tw_err_simcard"));
			}
			break;
		case MM:
			// 设备没有SIM卡
			if (PayNotifier.hasSimCard(this.activity)) {
				if (!PayNotifier.getSimOperator(this.activity).equals(
						Operator.CHINAMOBILE.code)) {
					PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_UNCORRECT_BUILD_ERROR, "版本不匹配");
					return;
				}
				payChannel(PayChannel.MMPAY.toString());
			} else {
				PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_SIMCARD_ERROR,
						PayNotifier.getString(this.activity, "tw_err_simcard"));
			}
			break;

		case PHONEPAY:
			// 设备没有SIM卡
			if (!PayNotifier.hasSimCard(this.activity)) {
				PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_SIMCARD_ERROR,
						PayNotifier.getString(this.activity, "tw_err_simcard"));
				return;
			}
			// When the operator is known, the first channel in the sorted PHONEPAY list that
			// matches both operator and province is used.
			if (this.operatorCode != null && this.operatorCode.length() != 0) {
				String selectedPayType = null;

				for (Iterator iterator = payChannelIds.iterator(); iterator
						.hasNext();) {
					String s = (String) iterator.next();
					com.qualatec.securitypay.bean.PayChannel payChannel = (com.qualatec.securitypay.bean.PayChannel) this.channelMap
							.get(s);
					if (!this.operatorCode.equals(payChannel.operatorCode))
						continue;

					String channelProvinces = payChannel.provinceCodes;
					// A channel matches when its provinceCodes text contains the current province
					// code, or when provinceCodes is exactly Province.UNKNOWN.code, which here
					// stands for all provinces. For example, provinceCodes "11,12" with province
					// "12" matches.
					if (channelProvinces.contains(this.provinceCode)
							|| Province.UNKNOWN.code
									.equals(channelProvinces)) {
						selectedPayType = s;
						break;
					}
				}

				// No channel in the list serves this operator and province pair.
				if (null == selectedPayType) {
					PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_FAILURE_NOPAYMETHOD,
							PayNotifier.getString(this.activity,
									"tw_err_paymethod_notsupport"));
					return;
				}
				payChannel(selectedPayType);
				return;
			}

			// With no known operator, the order is handed to SelectOperatorActivity along with the
			// screen orientation, and this dispatch ends without a result message.
			Intent intent = new Intent(this.activity,
					SelectOperatorActivity.class);
			boolean isPortraitScreen = this.activity.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			intent.putExtra("isVertical", isPortraitScreen);
			intent.putExtra("isNoUi", true);
			intent.putExtra("order", this.orderJson);
			intent.putExtra("type", 2000);
			this.activity.startActivity(intent);
			break;
		case CUBROADBAND:
			// 设备没有SIM卡
			if (PayNotifier.hasSimCard(this.activity)) {
				if (!PayNotifier.getSimOperator(this.activity).equals(
						Operator.CHINAUNICOM.code)) {
					PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_UNCORRECT_BUILD_ERROR, "版本不匹配");
					return;
				}
				payChannel(PayChannel.CUPHONEPAY.toString());
			} else {
				PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_SIMCARD_ERROR,
						PayNotifier.getString(this.activity, "tw_err_simcard"));
			}
			break;
		case CMCARTOON:
			// 设备没有SIM卡
			if (PayNotifier.hasSimCard(this.activity)) {
				if (!PayNotifier.getSimOperator(this.activity).equals(
						Operator.CHINAMOBILE.code)) {
					PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_UNCORRECT_BUILD_ERROR, "版本不匹配");
					return;
				}
				payChannel(PayChannel.CMCARTOONPAY.toString());
			} else {
				PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_SIMCARD_ERROR,
						PayNotifier.getString(this.activity, "tw_err_simcard"));
			}
			break;
		}
	}

	/**
	 * 未取得运营商信息时，根据号码前缀确定运营商
	 */
	public final void resolveOperator(String phoneNumber) {

		// Always reloads both codes from PaySettings first, so a call resets any value resolved
		// earlier in this object.
		PaySettings opSettings = PaySettings.getInstance();

		this.operatorCode = opSettings.getOperationCode();
		this.provinceCode = opSettings.getProvinceCode();
		if (phoneNumber == null || phoneNumber.equals("")) {
			return;
		}

		// A phone number is used only when PaySettings had no operator; a known operator is never
		// overridden.
		if (this.operatorCode != null && this.operatorCode.length() != 0) {
			return;
		}
		if ((phoneNumber == null) || (phoneNumber.length() < 3)) {
			return;
		}
		// 在本地号段文件中查找号码对应的编码
		BinaryIndexLookup bil = new BinaryIndexLookup();
		try {
			String targetfilepath = this.activity.getFilesDir().getPath()
					+ "/" + "number.text";
			int province = bil.lookup(phoneNumber, targetfilepath);

			this.provinceCode = (province + "");
			// Written to PaySettings as well, so later map builds and the status report carry it.
			opSettings.provinceCode = (province + "");
			// Rebuilt because PHONEPAY and ALIPAY filtering depend on the province.
			this.payMethodMap = buildPayMethodMap();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		// Takes the first three characters as a number; a number that starts with non-digits
		// throws NumberFormatException here, which this method does not catch.
		int prefix = Integer.parseInt(phoneNumber.substring(0, 3));

		// Maps a three-digit prefix to an operator; for example "13812345678" gives 138, which is
		// Operator.CHINAMOBILE. A prefix not listed leaves operatorCode as loaded from
		// PaySettings.
		switch (prefix) {
		case 134:
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:// 移动号码
		case 147:
		case 150:
		case 151:
		case 152:
		case 157:
		case 158:
		case 159:
		case 182:
		case 183:
		case 184:
		case 187:
		case 188:
			this.operatorCode = Operator.CHINAMOBILE.code;
			break;
		case 130:
		case 131:
		case 132:// 联通号码
		case 145:
		case 155:
		case 156:
		case 185:
		case 186:
			this.operatorCode = Operator.CHINAUNICOM.code;
			break;
		case 133:// 电信号码
		case 153:
		case 180:
		case 181:
		case 189:
			this.operatorCode = Operator.CHINATELECOM.code;
			break;
		}
	}

	/**
	 * 找出需要购买的商品
	 */
	protected static PayItem findGoods(String goodsCode) {
		// Linear search over payOrder.resolveGoods(), matched on goodsId; the first match wins and
		// null is returned when none matches.
		if (payOrder == null)
			return null;

		List items = payOrder.resolveGoods();
		for (int i = 0; i < items.size(); i++) {
			PayItem item = (PayItem) items.get(i);
			if (goodsCode.equals(item.goodsId))
				return item;
		}

		return null;
	}

	/**
	 * 按支付渠道id建立支付渠道映射
	 */
	private static HashMap buildChannelMap() {
		// Keyed by channel id. Each channel's index is set to its position in payOrder.channels.
		// If two channels share an id, the later one replaces the earlier in the map.
		HashMap hashMap = new HashMap();
		List channels = payOrder.channels;
		for (int i = 0; i < channels.size(); i++) {
			com.qualatec.securitypay.bean.PayChannel channel = (com.qualatec.securitypay.bean.PayChannel) channels
					.get(i);
			channel.index = i;
			hashMap.put(channel.id, channel);
		}
		return hashMap;
	}

	/**
	 * 按照当前运营商将支付渠道分组为Map.key支付方式,value为支付渠道集合
	 */
	private HashMap buildPayMethodMap() {
		HashMap mapPayMethod = new HashMap();
		PaySettings opSettings = PaySettings.getInstance();

		String operatorType = opSettings.getOperationCode();
		String provinceCode = opSettings.getProvinceCode();
		Iterator iterator = this.channelMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			com.qualatec.securitypay.bean.PayChannel channel = (com.qualatec.securitypay.bean.PayChannel) this.channelMap
					.get(key);

			String currentOpType = channel.operatorCode;
			String channelProvinces = channel.provinceCodes;
			PayMethod methodId = null;
			// Any channel id outside the seven known ones throws IllegalArgumentException, which
			// isValid does not catch.
			PayChannel channelId = PayChannel.fromValue(key);

			if (channelId == PayChannel.ALIPAY)
				methodId = PayMethod.ALIPAY;
			else if (channelId == PayChannel.MMPAY) {
				methodId = PayMethod.PHONEPAY;
			} else if (channelId == PayChannel.CMPAY) {
				methodId = PayMethod.PHONEPAY;
			} else if (channelId == PayChannel.CUPAY) {
				methodId = PayMethod.PHONEPAY;
			} else if (channelId == PayChannel.CTPAY) {
				methodId = PayMethod.PHONEPAY;
			} else if (channelId == PayChannel.CUPHONEPAY) {
				methodId = PayMethod.PHONEPAY;
			} else if (channelId == PayChannel.CMCARTOONPAY) {
				methodId = PayMethod.PHONEPAY;
			} else {
				throw new IllegalArgumentException();
			}

			// The list is put back on each pass, so a method gets a key even when every one of its
			// channels is filtered out.
			ArrayList payChannelIds = (ArrayList) mapPayMethod.get(methodId);
			if (payChannelIds == null) {
				payChannelIds = new ArrayList();
			}
			switch (methodId) {
			case ALIPAY:
				// An ALIPAY channel is kept when its operatorCode is "00", or when its
				// provinceCodes contain the current province.
				if ("00".equals(currentOpType)) {
					payChannelIds.add(key);
				} else if (channelProvinces.contains(provinceCode)) {
					payChannelIds.add(key);
				}
				break;
			case PHONEPAY:
				// 运营商未知时不过滤
				if ((operatorType != null) && (operatorType.length() != 0)) {
					if (!operatorType.equals(currentOpType)) {
						break;
					}
					if ((!channelProvinces.contains(provinceCode))
							&& (!Province.UNKNOWN.code
									.equals(channelProvinces))) {
						break;
					}
				}
				payChannelIds.add(key);

				break;
			}
			mapPayMethod.put(methodId, payChannelIds);
		}
		ArrayList value = (ArrayList) mapPayMethod.get(PayMethod.PHONEPAY);
		if (value != null) {
			// Order matters because dispatchPay takes the first matching PHONEPAY channel.
			Collections.sort(value, new ItemOrderComparator(this));
		}

		return mapPayMethod;
	}

	/**
	 * 调起具体支付插件
	 */
	private void payChannel(String payChannel) {
		// Recorded before any check, so reportPayStatus can find the channel later, even when this
		// call fails.
		this.selectedPayType = payChannel;
		JSONObject payInfoJson = new JSONObject();
		PayChannel channeId = PayChannel.fromValue(payChannel);

		// Looked up by the enum's string form, which is expected to equal the channel id used as a
		// map key.
		com.qualatec.securitypay.bean.PayChannel channel = (com.qualatec.securitypay.bean.PayChannel) this.channelMap
				.get(channeId.toString());
		if (channel == null) {
			PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_FAILURE_NOPAYINFO,
					PayNotifier.getString(this.activity, "tw_err_pay_nopaymethod"));
			return;
		}

		// May be null when this channel has no entry for the goods.
		PayInfo info = (PayInfo) channel.goodsInfo.get(this.goodsCode);

		// simInfo slots are used as IMEI, IMSI and MAC, in positions 0, 1 and 2.
		String[] simInfo = PayNotifier.getDeviceInfo(this.activity);
		switch (channeId) {
		case ALIPAY:
			try {
				payInfoJson.put("op", "200001");

				payInfoJson.put("merchantId", payOrder.merchantId);
				payInfoJson.put("orderNumber", this.orderNumber);

				payInfoJson.put("applicationId", payOrder.applicationId);
				payInfoJson.put("channelsId", payOrder.channelsId);

				// The channel id is passed through as payTypeId, and totalFee is the
				// channel-specific price from PayInfo.
				payInfoJson.put("payTypeId", payChannel);
				payInfoJson.put("goodsId", info.goodsId);
				payInfoJson.put("totalFee", info.price);

				payInfoJson.put("currencyUnit", channel.currencyUnit);
				payInfoJson.put("subject", this.payItem.desc);
				payInfoJson.put("body", this.payItem.desc);

				SimpleDateFormat dateformat1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String payRequestTime = dateformat1.format(new Date());
				payInfoJson.put("payRequestTime", payRequestTime);

				// Both callback URLs are sent empty.
				payInfoJson.put("pageBackUrl", "");
				payInfoJson.put("systemBackUrl", "");

				payInfoJson.put("imei", simInfo[0]);
				payInfoJson.put("imsi", simInfo[1]);
				payInfoJson.put("iccid", PaySettings.getInstance()
						.getIccid());

				payInfoJson.put("mac", simInfo[2]);

			} catch (JSONException ex) {
			}

			AliPayer alipayer = new AliPayer();
			alipayer.pay(payInfoJson.toString(), this.activity, this.handler);
			break;
		case MMPAY:

			// A JSON error while building is swallowed; the re-parse below then reports any key
			// that is missing.
			try {
				payInfoJson.put("appid", channel.appId);
				payInfoJson.put("appkey", channel.appKey);
				payInfoJson.put("paycode", info.mmPayCode);

			} catch (JSONException ex) {
			}

			MmPayOrder mmOrder = new MmPayOrder();
			String orderJson = payInfoJson.toString();
			Activity activity = this.activity;
			Handler handler = this.handler;
			if ((orderJson == null) || (activity == null) || (handler == null)) {
				return;
			}
			try {
				// getString throws when appid, appkey or paycode was never put, for example
				// because its value was null, and this becomes PAY_MSG_JSON_ERROR.
				JSONObject jOrder = new JSONObject(orderJson);
				mmOrder.appId = jOrder.getString("appid");
				mmOrder.appKey = jOrder.getString("appkey");
				mmOrder.payCode = jOrder.getString("paycode");
			} catch (JSONException e) {
				PayNotifier.sendMessage(handler, ReturnCode.PAY_MSG_JSON_ERROR,
						PayNotifier.getString(activity, "tw_err_pay_invalidpayinfo"));
				return;
			}
			SMSPurchase spInstance = SMSPurchase.getInstance();

			MmBillingListener listener = new MmBillingListener(mmOrder,
					handler, activity);

			// If the SDK is already initialized, the order is placed at once. Otherwise this call
			// only sets app info and starts smsInit with the same listener, and no smsOrder is
			// made on this path.
			if (PaySettings.getInstance().mmInitialized) {
				SMSPurchase.getInstance().smsOrder(activity,
						mmOrder.payCode, listener);
			} else {
				try {
					spInstance.setAppInfo(mmOrder.appId,
							mmOrder.appKey);
					spInstance.smsInit(activity, listener);
				} catch (Exception ex) {
					// Only an exception from setAppInfo or smsInit is reported here; the result of
					// the init itself goes to the listener.
					PayNotifier.sendMessage(handler, ReturnCode.PAY_MSG_FAILURE, "初始化失败");
				}
			}
			break;
		case CMPAY:
			try {
				payInfoJson.put("gameName", payOrder.gameName);
				payInfoJson.put("companyName", payOrder.companyName);
				payInfoJson.put("cpServiceTel", payOrder.servicePhone);
				payInfoJson.put("buyName", channel.name);
				payInfoJson.put("buyMoney", info.price);
				payInfoJson.put("cmccCode", info.cmccCode);
				payInfoJson.put("isRepeat", info.isRepeat);

			} catch (JSONException ex) {
			}

			CmPayContext callback = new CmPayContext();
			String ecOrderJson = payInfoJson.toString();
			Activity ecActivity = this.activity;
			Handler ecHandler = this.handler;
			if ((ecOrderJson == null) || (ecActivity == null)
					|| (ecHandler == null)) {
				return;
			}
			// CmPayContext reports the billing result through this handler.
			callback.handler = ecHandler;

			boolean isRepeat = true;

			String cmccCode = null;
			String isRepeatVal = null;
			try {
				JSONObject jOrder = new JSONObject(ecOrderJson);
				cmccCode = jOrder.getString("cmccCode");
				isRepeatVal = jOrder.getString("isRepeat");
			} catch (JSONException e) {
				PayNotifier.sendMessage(ecHandler, ReturnCode.PAY_MSG_JSON_ERROR, PayNotifier.getString(ecActivity,
						"tw_err_pay_invalidpayinfo"));
				return;
			}

			try {

				// isRepeat "false" marks an item bought only once. If GameInterface says it is
				// already activated, PAY_MSG_ISREPEAT is sent and no billing starts.
				if ("false".equals(isRepeatVal)) {
					isRepeat = false;
					boolean flag = GameInterface.getActivateFlag(cmccCode);
					if (flag) {
						String msg = "重复购买道具：[" + cmccCode + "]";
						PayNotifier.sendMessage(callback.handler, ReturnCode.PAY_MSG_ISREPEAT, msg);
						return;
					}
					Log.d("CMPayer", "硬计费点：" + cmccCode);
				}

				// Repeatable items skip the activation check and are billed each time.
				GameInterface.doBilling(ecActivity, true, isRepeat, cmccCode,
						null, callback.callback);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			break;
		case CUPAY:

			try {
				payInfoJson.put("gameName", payOrder.gameName);
				payInfoJson.put("companyName", payOrder.companyName);
				payInfoJson.put("cpServiceTel", payOrder.servicePhone);

				// These keys are read back unchanged below, so renaming one on either side breaks
				// the parse.
				payInfoJson.put("Chinaunicon_cpId", channel.cpId);
				payInfoJson.put("Chinaunicon_appId", channel.appId);

				payInfoJson.put("buyName", this.payItem.desc);
				payInfoJson.put("buyMoney", info.price);

				payInfoJson.put("cuccCode", info.cuccCode);
				payInfoJson.put("cpCode", channel.cpCode);

			} catch (JSONException ex) {
			}

			CuPayContext cuCallback = new CuPayContext();
			String cuOrderJson = payInfoJson.toString();
			Activity cuActivity = this.activity;
			Handler cuHandler = this.handler;
			if ((cuOrderJson == null) || (cuActivity == null)
					|| (cuHandler == null)) {
				return;
			}
			cuCallback.handler = cuHandler;

			String gameName = null;
			String companyName = null;
			String cpServiceTel = null;

			String cpId = null;
			String appId = null;

			String buyName = null;
			String buyMoney = null;

			String cuccCode = null;
			String cpCode = null;
			try {
				JSONObject jOrder = new JSONObject(cuOrderJson);
				gameName = jOrder.getString("gameName");
				companyName = jOrder.getString("companyName");
				cpServiceTel = jOrder.getString("cpServiceTel");

				cpId = jOrder.getString("Chinaunicon_cpId");
				appId = jOrder.getString("Chinaunicon_appId");

				buyName = jOrder.getString("buyName");
				buyMoney = jOrder.getString("buyMoney");

				cuccCode = jOrder.getString("cuccCode");
				cpCode = jOrder.getString("cpCode");

			} catch (JSONException e) {
				PayNotifier.sendMessage(cuHandler, ReturnCode.PAY_MSG_JSON_ERROR, PayNotifier.getString(cuActivity,
						"tw_err_pay_invalidpayinfo"));
				return;
			}

			// A price that is not a float is reported as PAY_MSG_NUMBERFORMAT_ERROR.
			float orderPrice = 0.0F;
			try {
				orderPrice = Float.parseFloat(buyMoney);
			} catch (NumberFormatException e) {
				PayNotifier.sendMessage(cuHandler, ReturnCode.PAY_MSG_NUMBERFORMAT_ERROR, PayNotifier.getString(cuActivity,
						"tw_err_pay_invalidpayinfo"));
				return;
			}

			// The SDK is initialized, configured and then asked to pay in that order. Each step
			// gets its own CuPayResultListener, and both listeners share cuCallback.
			Utils.getInstances().init(cuActivity, appId, cpCode, cpId,
					companyName, cpServiceTel, gameName, "",
					new CuPayResultListener(cuCallback));
			Utils.getInstances().setBaseInfo(cuActivity, false, true, "");

			Utils.getInstances().pay(cuActivity, cuccCode, "", buyName,
					(int) orderPrice + "",
					cuCallback.dateFormat.format(new Date()),
					new CuPayResultListener(cuCallback));
			break;
		case CTPAY:
			try {
				payInfoJson.put("feeName", channel.name);
				payInfoJson.put("feeCode", info.feeCode);
				payInfoJson.put("tip", info.tip);
				payInfoJson.put("okInfo", info.okInfo);
				payInfoJson.put("isRepeat", info.isRepeat);
				payInfoJson.put("telecom_cpId", channel.cpId);
			} catch (JSONException e) {
				System.out.println("json " + e.toString());
			}
			try {
				CtPayListener ecListener = new CtPayListener();
				String ecOrderJsonStr = payInfoJson.toString();
				Activity ecActivityObj = this.activity;
				Handler ecHandlerObj = this.handler;
				if ((ecOrderJsonStr == null) || (ecActivityObj == null)
						|| (ecHandlerObj == null)) {
					return;
				}
				ecListener.handler = ecHandlerObj;
				String feeCode = null;
				int id = 0;
				try {
					JSONObject jOrder = new JSONObject(ecOrderJsonStr);
					feeCode = jOrder.getString("feeCode");
					// getInt fails on a cp id that cannot be read as an int, and that is reported
					// as a JSON error.
					id = jOrder.getInt("telecom_cpId");
				} catch (JSONException e) {
					PayNotifier.sendMessage(ecHandlerObj, ReturnCode.PAY_MSG_JSON_ERROR, PayNotifier
							.getString(ecActivityObj, "tw_err_pay_invalidpayinfo"));
					return;
				}
				try {
					// The payment runs on PaySettings.currentActivity. A SelectPayMethodActivity
					// is finished and left out of that field; any other activity is stored there.
					if ((ecActivityObj instanceof SelectPayMethodActivity)) {
						ecActivityObj.finish();
					} else {
						PaySettings.getInstance().currentActivity = ecActivityObj;
					}
					String remarkStr = PaySettings.getInstance().merchantInfo.remark;
					// Loaded by reflection, so a build without the class throws, which the catch
					// reports as PAY_MSG_CTCC_INVOKE_ERROR.
					Class clazz = Class
							.forName("cn.egame.terminal.smspay.EgamePay");
					if (clazz != null)
						if (remarkStr.equals("CTCC")) {
							Method method = clazz.getMethod("pay", new Class[] {
									Activity.class, String.class,
									EgamePayListener.class });
							// The method is called with the Class object as receiver; for a static
							// method Java ignores the receiver.
							method.invoke(
									clazz,
									new Object[] {
											PaySettings.getInstance().currentActivity,
											feeCode, ecListener });
						} else {
							Method method = clazz.getMethod("pay", new Class[] {
									Activity.class, String.class, Integer.TYPE,
									EgamePayListener.class });
							method.invoke(
									clazz,
									new Object[] {
											PaySettings.getInstance().currentActivity,
											feeCode, Integer.valueOf(id),
											ecListener });
						}
				} catch (Exception e) {
					PayNotifier.sendMessage(ecHandlerObj, ReturnCode.PAY_MSG_CTCC_INVOKE_ERROR, e.getMessage());
				}
			} catch (Exception e) {
				System.out.println(e.toString());
			}

			break;
		case CUPHONEPAY:
			try {
				payInfoJson.put("softcode", channel.softCode);
				payInfoJson.put("softkey", channel.softKey);

				payInfoJson.put("goodsubid", info.goodsSubId);
				payInfoJson.put("goodname", this.payItem.desc);
				payInfoJson.put("company", payOrder.companyName);
				payInfoJson.put("costmoney", info.price);
				payInfoJson.put("gamename", payOrder.gameName);
				payInfoJson.put("servicephone", payOrder.servicePhone);
				CuPayParams params = new CuPayParams();
				String orderJsonParams = payInfoJson.toString();
				Activity activityObj = this.activity;
				Handler handlerObj = this.handler;
				if ((orderJsonParams == null) || (activityObj == null)
						|| (handlerObj == null)) {
					return;
				}
				try {
					JSONObject jOrder = new JSONObject(orderJsonParams);
					params.softCode = jOrder.getString("softcode");
					params.softKey = jOrder.getString("softkey");

					params.servicePhone = jOrder.getString("servicephone");
					params.costMoney = jOrder.getString("costmoney");

					// Parsed early so that a bad amount fails before the activity starts; the
					// value is truncated to an int in the bundle.
					int costMoney = (int) Float.parseFloat(params.costMoney);

					params.company = jOrder.getString("company");
					params.goodName = jOrder.getString("goodname");
					params.gameName = jOrder.getString("gamename");
					params.goodSubId = jOrder.getString("goodsubid");

					// Set before the activity starts, so that it can send its result to this
					// processor's handler.
					UnicomBroadbandActivity.resultHandler = handlerObj;
					Intent broadbandIntent = new Intent(activityObj,
							UnicomBroadbandActivity.class);
					Bundle bundle = new Bundle();
					bundle.putCharSequence("softcode", params.softCode);
					bundle.putCharSequence("goodname", params.goodName);
					bundle.putCharSequence("goodsubid", params.goodSubId);
					bundle.putCharSequence("company", params.company);
					bundle.putCharSequence("costmoney", costMoney + "");

					bundle.putCharSequence("gamename", params.gameName);
					bundle.putCharSequence("softkey", params.softKey);
					bundle.putCharSequence("servicephone", params.servicePhone);

					broadbandIntent.putExtras(bundle);
					// The result of this path arrives later through UnicomBroadbandActivity, not
					// from this method.
					activityObj.startActivity(broadbandIntent);
				} catch (JSONException e) {
					PayNotifier.sendMessage(handlerObj, ReturnCode.PAY_MSG_JSON_ERROR, PayNotifier.getString(activityObj,
							"tw_err_pay_invalidpayinfo"));
					return;
				} catch (NumberFormatException e) {
					PayNotifier.sendMessage(handlerObj, ReturnCode.PAY_MSG_NUMBERFORMAT_ERROR, PayNotifier.getString(activityObj,
							"tw_err_pay_invalidpayinfo"));
					return;
				}
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}

			break;
		case CMCARTOONPAY:
			// Configures the SDK with the item's mmPayCode before the order is loaded.
			GlobalConfig.init(this.activity, info.mmPayCode);
			Order cartoonOrder = new Order();
			if (!IapXmlParser.loadOrder(cartoonOrder)) {
				// A failed load sends PurchaseCode's status code in the message text.
				PayNotifier.sendMessage(this.handler, ReturnCode.PAY_MSG_BILL_PAYCODE_ERR, "PurchaseCode " + PurchaseCode.getStatusCode());
				return;
			}
			// The send result comes back as a message obtained from this handler.
			OrderSender.sendOrder(cartoonOrder, this.handler.obtainMessage());
		    break;
		}
	}

	/**
	 * 上报支付状态，无网络时保存到本地
	 */
	final void reportPayStatus(String payStat) {
		// Builds one record for the selected channel and goods.
		JSONObject record = new JSONObject();

		com.qualatec.securitypay.bean.PayChannel channel = (com.qualatec.securitypay.bean.PayChannel) this.channelMap
				.get(selectedPayType);

		// Nothing is recorded when no channel was selected, or when the selected id is not in
		// channelMap.
		if (channel == null) {
			return;
		}

		PayInfo info = (PayInfo) channel.goodsInfo.get(this.goodsCode);

		try {
			record.put("payTypeId", selectedPayType);
			record.put("goodsId", info.goodsId);
			record.put("goodsNum", info.goodsNum);
			record.put("money", info.price);
			record.put("currencyUnit", channel.currencyUnit);

			record.put("orderNumber", this.orderNumber);

			SimpleDateFormat dateformat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String payRequestTime = dateformat1.format(new Date());
			record.put("payRequestTime", payRequestTime);
			record.put("payStat", payStat);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ConnectivityManager cm = (ConnectivityManager) this.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		boolean networkAvaliable = (networkInfo != null)
				&& (networkInfo.isConnected());

		// With no connected network, the record is saved under "PayRecord" and nothing is sent.
		if (!networkAvaliable) {
			PayRecordStore.saveRecord(this.activity.getApplicationContext(),
					record, "PayRecord", true);
			return;
		}

		this.settings = PaySettings.getInstance();
		// Earlier unsent records from both stores are kept in the field, so that syncRecords can
		// mark those same records once the server accepts them.
		this.records = PayRecordStore.queryRecords(this.activity, new String[] {
				"PayRecord", "InitRecord" });
		JSONArray jsonRecords = new JSONArray();
		for (JSONObject object : (Collection<JSONObject>) records.values()) {
			jsonRecords.put(object);
		}
		// The new record goes last and is not in the records field, so syncRecords does not mark
		// it.
		jsonRecords.put(record);

		if (jsonRecords.length() == 0) {
			return;
		}

		String[] simInfo = PayNotifier.getDeviceInfo(this.activity);

		JSONObject msg = new JSONObject();
		try {
			msg.put("op", "200301");

			msg.put("merchantId", settings.merchantInfo.merchantId);
			msg.put("applicationId", settings.merchantInfo.applicationId);
			msg.put("sdkVersion", settings.merchantInfo.sdkVersion);

			msg.put("distributionChannels", "");

			msg.put("iccid", settings.getIccid());
			msg.put("province", settings.getProvinceCode());
			msg.put("operators", settings.getOperationCode());

			msg.put("records", jsonRecords);
			msg.put("imei", simInfo[0]);
			msg.put("imsi", simInfo[1]);

			msg.put("channelsId", settings.merchantInfo.channelsId);

			msg.put("mac", simInfo[2]);
		} catch (Exception ex) {
		}

		try {
			// The report is DES-encrypted with DesCipher and posted to merchantInfo.checkUrl.
			// QueryResponseHandler gets this processor so the response can be tied back to it.
			String reportMsg = DesCipher.encrypt(msg.toString());
			PayNotifier.postRequest(this.activity, reportMsg,
					settings.merchantInfo.checkUrl,
					new QueryResponseHandler(this));
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * 处理支付结果消息：上报支付状态并回调结果
	 */
	static void handleResult(PayProcessor processor, Message message) {
		// resultCode stays 0 unless a case sets it, so success and the check-sign failure both
		// reach the callback with code 0.
		int resultCode = 0;
		int what = message.what;
		String resultMsg = (String) message.obj;
		boolean finishActivity = true;
		switch (message.what) {
		// Both cases are reported with payStat "0000".
		case ReturnCode.PAY_MSG_SUCCESS:
		case ReturnCode.PAY_MSG_ALIPAY_CHECKSIGN_FAILURE:
			processor.reportPayStatus("0000");
			break;
		case ReturnCode.PAY_MSG_FAILURE:
			processor.reportPayStatus(String.valueOf(what));
			resultCode = message.what;
			resultMsg = (String) message.obj;
			break;
		// These setup failures are passed to the callback without a status report.
		case ReturnCode.PAY_MSG_FAILURE_INVALIDGOOD:
		case ReturnCode.PAY_MSG_FAILURE_NOPAYINFO:
		case ReturnCode.PAY_MSG_FAILURE_NOPAYMETHOD:
		case ReturnCode.PAY_MSG_SIMCARD_ERROR:
			resultCode = message.what;
			resultMsg = (String) message.obj;
			break;
		// Reported, but finishActivity is false, so in service mode neither the callback nor
		// finish happens.
		case ReturnCode.PAY_MSG_ALIPAY_FAILURE_SPNOTEXIST:
			processor.reportPayStatus(String.valueOf(what));
			resultCode = message.what;
			finishActivity = false;
			break;
		// A cancel is reported with payStat "2000" and passed on with code PAY_MSG_CANCEL.
		case ReturnCode.PAY_MSG_CANCEL:
			resultCode = ReturnCode.PAY_MSG_CANCEL;
			processor.reportPayStatus("2000");
			break;
		// Any other code, including the carrier and JSON errors, is reported with the code itself
		// as payStat.
		default:
			processor.reportPayStatus(String.valueOf(what));
			resultCode = message.what;
			resultMsg = (String) message.obj;
			break;
		}
		// For example, a cancel with no text still gets the "tw_err_unkown" string.
		if (resultMsg == null) {
			resultMsg = PayNotifier.getString(processor.activity, "tw_err_unkown");
		}
		// Main-looper mode always notifies and leaves the activity open. Service mode notifies and
		// finishes, except when finishActivity is false.
		if (processor.useMainLooper) {
			SecurityPay.notifyCallback(resultCode, resultMsg);
		} else if (finishActivity) {
			SecurityPay.notifyCallback(resultCode, resultMsg);
			processor.activity.finish();
		}
	}

	/**
	 * 同步支付记录成功后，将支付记录置为已提交
	 */
	final boolean syncRecords(String responseCodeStr) {
		// Only a "0000" response marks the records that reportPayStatus sent as synced, in both
		// stores.
		try {
			if ("0000".equals(responseCodeStr))
				PayRecordStore.markSynced(this.activity, this.records,
						new String[] { "PayRecord", "InitRecord" });
			else {
				return false;
			}
			// Cleared after marking, so a second "0000" does not mark the same records again. On
			// failure or exception the set is kept.
			this.records = new HashMap();
			return true;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
	}
}
