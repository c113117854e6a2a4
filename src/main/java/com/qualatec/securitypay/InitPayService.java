/*
 * On each start, the service posts the package name and device identifiers, DES-encrypted, to the
 * pay-settings servlet with an InitResponseHandler. loadEncryptedConfig decrypts such a reply and
 * builds a PayOrder with its goods and channels. It publishes the order into the PaySettings
 * singleton and PayProcessor.payOrder, and only then stores an init record and posts all unsynced
 * records to the order's checkUrl. clearRecordsOnSuccess marks those same records synced once that
 * post is answered with success. The records field carries this state between the two calls.
 */
package com.qualatec.securitypay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.qualatec.common.DesCipher;
import com.qualatec.common.PayNotifier;
import com.qualatec.common.Province;
import com.qualatec.securitypay.bean.PayChannel;
import com.qualatec.securitypay.bean.PayInfo;
import com.qualatec.securitypay.bean.PayItem;
import com.qualatec.securitypay.bean.PayOrder;
import com.qualatec.securitypay.record.PayRecordStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化服务：从支付服务器取支付参数，并同步未提交的支付记录
 */
public final class InitPayService extends Service {
	/**
	 * Both tables are queried together in sendRecords and marked synced together, so a table added
	 * here is sent and cleared with the rest.
	 */
	private static final String[] RECORD_TABLES = { "PayRecord", "InitRecord" };
	/**
	 * Holds the records last sent by sendRecords. clearRecordsOnSuccess passes these same records
	 * to markSynced, so records stored after the query are not included.
	 */
	private HashMap records = new HashMap();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String[] simInfo = PayNotifier.getDeviceInfo(this);
		JSONObject request = new JSONObject();
		try {
			request.put("packageName", getPackageName());
			request.put("imei", simInfo[0]);
			request.put("imsi", simInfo[1]);
			request.put("mac", simInfo[2]);
			// The endpoint path ends with the request type's string form, and postRequest may
			// still redirect the host through qualatec.server.
			PayNotifier.postRequest(this, DesCipher.encrypt(request.toString()),
					"https://payment.example/PayMobilePbs/servlet/" + RequestType.CHECK_PAY_SETTING_REQUEST,
					new InitResponseHandler(this));
		} catch (Exception e) {
			// Any failure here, including in encryption, is only printed, and nothing retries the
			// request.
			System.out.println(e.toString());
		}
		// START_NOT_STICKY means a killed process does not recreate the service, so the request
		// waits for the next explicit start.
		return START_NOT_STICKY;
	}

	/**
	 * 服务器应答为加密的 JSON，解不开时返回空 JSON
	 */
	static JSONObject readReply(String content) {
		try {
			// trim drops surrounding whitespace before decrypting. Any decrypt or parse error
			// gives an empty object, whose resultCode reads as "" and never equals "0000".
			return new JSONObject(DesCipher.decrypt(content.trim()));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	final void loadEncryptedConfig(String content) {
		JSONObject json = readReply(content);
		// Any other code, including one from an unreadable reply, leaves PaySettings untouched and
		// sends no records.
		if (!"0000".equals(json.optString("resultCode"))) {
			return;
		}
		try {
			PayOrder order = new PayOrder();
			order.merchantId = json.getString("merchantId");
			order.applicationId = json.getString("applicationId");
			order.channelsId = json.optString("channelsId");
			order.sdkVersion = json.optString("sdkVersion");
			order.gameName = json.optString("gameName");
			order.companyName = json.optString("companyName");
			order.servicePhone = json.optString("servicePhone");
			order.remark = json.optString("remark");
			order.createdAt = new Date();
			// goods and channels are required arrays. A missing one throws and aborts the load
			// before any settings change, and so do a missing merchantId or applicationId.
			JSONArray goods = json.getJSONArray("goods");
			for (int i = 0; i < goods.length(); i++) {
				PayItem item = new PayItem();
				item.goodsId = goods.getJSONObject(i).getString("goodsId");
				item.price = goods.getJSONObject(i).getString("price");
				order.resolveGoods().add(item);
			}
			JSONArray channels = json.getJSONArray("channels");
			for (int i = 0; i < channels.length(); i++) {
				order.channels.add(readChannel(channels.getJSONObject(i)));
			}

			PaySettings settings = PaySettings.getInstance();
			// The order is assigned only after all its goods and channels parsed, and PaySettings
			// and PayProcessor share this same object.
			settings.merchantInfo = PayProcessor.payOrder = order;
			settings.operationCode = PayNotifier.getSimOperator(this);
			// If this call throws, the catch below runs after merchantInfo is already assigned but
			// before initialized becomes true.
			settings.iccid = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
			settings.provinceCode = json.optString("province", Province.UNKNOWN.code);
			// Set last, after every other settings field.
			settings.initialized = true;
		} catch (Exception e) {
			System.out.println(e.toString());
			// A failed load stores no init record and starts no sync.
			return;
		}
		saveInitRecord();
		// sendRecords reads settings.merchantInfo, so it must run after the order is published
		// above.
		sendRecords();
	}

	private static PayChannel readChannel(JSONObject json) throws JSONException {
		PayChannel channel = new PayChannel();
		// payTypeId is required. Every other channel field falls back to "" when absent, except
		// province, which falls back to "00".
		channel.id = json.getString("payTypeId");
		channel.name = json.optString("name");
		channel.operatorCode = json.optString("operators");
		channel.provinceCodes = json.optString("province", Province.UNKNOWN.code);
		channel.currencyUnit = json.optString("currencyUnit");
		channel.appId = json.optString("appId");
		channel.appKey = json.optString("appKey");
		channel.cpId = json.optString("cpId");
		channel.cpCode = json.optString("cpCode");
		channel.softCode = json.optString("softCode");
		channel.softKey = json.optString("softKey");
		JSONArray goods = json.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			PayInfo info = new PayInfo();
			info.goodsId = g.getString("goodsId");
			info.name = g.optString("goodsName");
			info.price = g.optString("price");
			// Defaults are one unit per purchase and repeatable, both stored as strings.
			info.goodsNum = g.optString("goodsNum", "1");
			info.isRepeat = g.optString("isRepeat", "true");
			info.mmPayCode = g.optString("mmPayCode");
			info.cmccCode = g.optString("cmccCode");
			info.cuccCode = g.optString("cuccCode");
			info.feeCode = g.optString("feeCode");
			info.tip = g.optString("tip");
			info.okInfo = g.optString("okInfo");
			info.goodsSubId = g.optString("goodsSubId");
			// Keyed by goodsId, so a goodsId repeated within one channel keeps its last entry.
			channel.goodsInfo.put(info.goodsId, info);
		}
		return channel;
	}

	private void saveInitRecord() {
		JSONObject record = new JSONObject();
		try {
			// Local time with second precision, as in "2000-01-31 23:59:59".
			record.put("initTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			record.put("operators", PaySettings.getInstance().getOperationCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The record is stored even when a put above failed, carrying whatever fields were set.
		PayRecordStore.saveRecord(this, record, "InitRecord", true);
	}

	/**
	 * 提交本地未同步的支付与初始化记录
	 */
	private void sendRecords() {
		this.records = PayRecordStore.queryRecords(this, RECORD_TABLES);
		// A null or empty result means nothing is sent, and no request goes out.
		if (this.records == null || this.records.isEmpty()) {
			return;
		}
		PaySettings settings = PaySettings.getInstance();
		String[] simInfo = PayNotifier.getDeviceInfo(this);
		JSONObject msg = new JSONObject();
		try {
			msg.put("op", "200301");
			msg.put("merchantId", settings.merchantInfo.merchantId);
			msg.put("applicationId", settings.merchantInfo.applicationId);
			msg.put("sdkVersion", settings.merchantInfo.sdkVersion);
			msg.put("distributionChannels", "");
			msg.put("channelsId", settings.merchantInfo.channelsId);
			msg.put("iccid", settings.getIccid());
			msg.put("province", settings.getProvinceCode());
			msg.put("operators", settings.getOperationCode());
			// Only the values are sent. The map itself stays in this.records so
			// clearRecordsOnSuccess can mark the same entries.
			msg.put("records", new JSONArray(this.records.values()));
			msg.put("imei", simInfo[0]);
			msg.put("imsi", simInfo[1]);
			msg.put("mac", simInfo[2]);
			// The post goes to the checkUrl of the order published in loadEncryptedConfig, and its
			// reply goes to a PayResponseHandler holding this service.
			PayNotifier.postRequest(this, DesCipher.encrypt(msg.toString()), settings.merchantInfo.checkUrl,
					new PayResponseHandler(this));
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	final void clearRecordsOnSuccess(String content) {
		// Only a "0000" reply marks records. On any other reply nothing is marked, and
		// this.records is kept.
		if ("0000".equals(readReply(content).optString("resultCode"))) {
			PayRecordStore.markSynced(this, this.records, RECORD_TABLES);
			// The reset means a duplicate success reply marks nothing a second time.
			this.records = new HashMap();
		}
	}
}
