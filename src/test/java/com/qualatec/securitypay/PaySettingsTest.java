/*
 * Checks that loading pay settings against the pay server fills PaySettings with the SIM's
 * operator and ICCID, the merchant and its channels, and the goods list. Paying before the load
 * must answer the not-initialised code. A pay result made offline stays in the local PayRecord and
 * InitRecord tables until a later payment with the network back sends it, in order, after the init
 * record.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.qualatec.common.Operator;
import com.qualatec.securitypay.bean.PayChannel;
import com.qualatec.securitypay.record.PayRecordStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaySettingsTest extends PayTestSupport {
	/**
	 * The two tables where the local store keeps unsent records. Both empty means every report
	 * reached the server.
	 */
	private static final String[] TABLES = { "PayRecord", "InitRecord" };

	@Test
	public void initGameInterfaceLoadsGoodsAndChannelsFromThePayServer() throws Exception {
		loadSettings(CHINA_MOBILE);
		PaySettings settings = PaySettings.getInstance();
		assertEquals(Operator.CHINAMOBILE.code, settings.getOperationCode());
		assertEquals("89860012345678901234", settings.getIccid());
		assertEquals("M10001", settings.merchantInfo.merchantId);
		// Seven channels come from the server's merchant info. Index 1 is channel 100001, which MM
		// results carry as payTypeId.
		assertEquals(7, settings.merchantInfo.channels.size());
		assertEquals("100001", ((PayChannel) settings.merchantInfo.channels.get(1)).id);

		JSONArray goods = new JSONArray(SecurityPay.getGoodsList());
		assertEquals(2, goods.length());
		assertEquals("Magic Potion", goods.getJSONObject(0).getString("goodsName"));
		assertEquals("6", goods.getJSONObject(1).getString("price"));
		JSONObject wand = new JSONObject(SecurityPay.getGoodsInfo("002"));
		assertEquals("Fire Wand", wand.getString("goodsName"));
		// An unknown goods id gives null, not an error or empty JSON.
		assertNull(SecurityPay.getGoodsInfo("999"));
		// The first server record is the init record sent while loading, carrying operators 01.
		assertEquals("01", server.records.get(0).getString("operators"));
	}

	@Test
	public void payBeforeTheSettingsAreLoadedAnswers1005() {
		SecurityPay.pay(order("O1", "001"), activity, callback);
		assertEquals(Integer.valueOf(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT), callback.code);
		assertEquals("支付设置未初始化", callback.message);
		assertNull(SecurityPay.getGoodsList());
	}

	@Test
	public void aResultRecordedOfflineIsSentOnceTheNetworkIsBack() throws Exception {
		loadSettings(CHINA_MOBILE);
		// With no active network, the first payment's result stays behind as one local record.
		network(-1);
		SecurityPay.payByChannel(order("O2", "001"), activity, callback, 4000);
		awaitCallback();
		assertEquals(1, PayRecordStore.queryRecords(app(), TABLES).size());

		// Back on wifi, reporting the next payment also flushes the queued one: the server gets
		// O2, then O3, after the init record, and the local store empties.
		network(ConnectivityManager.TYPE_WIFI);
		callback.code = null;
		SecurityPay.payByChannel(order("O3", "002"), activity, callback, 4000);
		awaitCallback();
		waitUntil(() -> server.records.size() == 3);
		assertEquals("O2", server.records.get(1).getString("orderNumber"));
		assertEquals("O3", server.records.get(2).getString("orderNumber"));
		waitUntil(() -> PayRecordStore.queryRecords(app(), TABLES).isEmpty());
	}
}
