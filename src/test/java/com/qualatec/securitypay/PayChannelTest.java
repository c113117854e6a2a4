/*
 * Drives SecurityPay.payByChannel through each carrier channel number (6000, 4000, 3001, 5000,
 * 8000, 7000), plus pay, which picks the channel from the merchant's remark and checks the SIM. A
 * static paid flag on each carrier SDK class decides whether that SDK reports failure or success,
 * and the tests flip these flags. Answers arrive on the shared Recorder from PayTestSupport. Each
 * check nulls its code first, then waits for it. The exit dialog and exitGameSdk are checked at
 * the end.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.smspay.EgamePay;

import com.linktech.linksmspayment.LinkSMSMainActivity;
import com.linktech.linksmspayment.utiltools.ResourceTool;
import com.qualatec.securitypay.ui.UnicomBroadbandActivity;
import com.unicom.dcLoader.Utils;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PayChannelTest extends PayTestSupport {

	/**
	 * The paid flags are static and outlive a test. All five are reset after each test so a later
	 * test doesn't see its payment succeed.
	 */
	@After
	public void unpaid() {
		GameInterface.paid = SMSPurchase.paid = EgamePay.paid = Utils.paid = LinkSMSMainActivity.paid = false;
	}

	/**
	 * Nulling the code first makes awaitCallback wait for this payment's answer rather than return
	 * on the previous one. The order number O-<channel> confirms the answer belongs to this order.
	 */
	private void pay(int channel, String goodsId, int expectedCode) throws InterruptedException {
		callback.code = null;
		SecurityPay.payByChannel(order("O-" + channel, goodsId), activity, callback, channel);
		awaitCallback();
		assertEquals(callback.message, Integer.valueOf(expectedCode), callback.code);
		assertEquals("O-" + channel, callback.orderNumber);
	}

	@Test
	public void mmPaysThroughTheSmsPurchaseSdk() throws Exception {
		loadSettings(CHINA_MOBILE);
		pay(6000, "001", 1000);
		assertEquals("订购失败", callback.message);
		SMSPurchase.paid = true;
		pay(6000, "001", 0);
		// the results were reported to the pay server
		waitUntil(() -> server.records.size() == 3);
		assertEquals("100001", server.records.get(2).getString("payTypeId"));
		assertEquals("0000", server.records.get(2).getString("payStat"));
	}

	@Test
	public void chinaMobileRefusesANonRepeatableItemBoughtBefore() throws Exception {
		loadSettings(CHINA_MOBILE);
		pay(4000, "001", 1000);
		GameInterface.paid = true;
		pay(4000, "001", 0);
		pay(4000, "002", 0);
		// Item 002 succeeds once on channel 4000 and is then refused with PAY_MSG_ISREPEAT. The
		// message names the item in brackets.
		pay(4000, "002", ReturnCode.PAY_MSG_ISREPEAT);
		assertEquals("重复购买道具：[002]", callback.message);
	}

	@Test
	public void chinaUnicomPaysThroughItsSdk() throws Exception {
		loadSettings(CHINA_UNICOM);
		pay(3001, "002", 1000);
		assertEquals("订单提交失败", callback.message);
		Utils.paid = true;
		pay(3001, "002", 0);
	}

	@Test
	public void chinaTelecomIsReachedByReflection() throws Exception {
		loadSettings(CHINA_TELECOM);
		// Unpaid, this channel answers 1024, the same code the cartoon channel gives for a failed
		// SMS send.
		pay(5000, "001", 1024);
		EgamePay.paid = true;
		pay(5000, "001", 0);
	}

	/**
	 * Walks the screen chain by hand. payByChannel with 8000 starts UnicomBroadbandActivity with
	 * softcode S0001, which starts LinkSMSMainActivity. The Link screen's own result, or
	 * RESULT_CANCELED with no data when backOut is set, is fed back to the broadband screen. That
	 * screen must then answer the callback and finish.
	 */
	private int broadband(boolean backOut) throws InterruptedException {
		callback.code = null;
		SecurityPay.payByChannel(order("O-8000", "001"), activity, callback, 8000);
		// Runs queued main-thread work so the started activity exists before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent toBroadband = shadowOf(activity).getNextStartedActivity();
		assertEquals("S0001", toBroadband.getStringExtra("softcode"));
		UnicomBroadbandActivity broadband = Robolectric.buildActivity(UnicomBroadbandActivity.class, toBroadband).setup().get();
		Intent toLink = shadowOf(broadband).getNextStartedActivity();
		LinkSMSMainActivity link = Robolectric.buildActivity(LinkSMSMainActivity.class, toLink).setup().get();
		shadowOf(broadband).receiveResult(toLink, backOut ? Activity.RESULT_CANCELED : shadowOf(link).getResultCode(),
				backOut ? null : shadowOf(link).getResultIntent());
		awaitCallback();
		assertTrue(broadband.isFinishing());
		return callback.code;
	}

	@Test
	public void unicomBroadbandPaysThroughItsPayScreen() throws Exception {
		loadSettings(CHINA_UNICOM);
		assertEquals(2000, broadband(false));
		assertEquals("支付失败：Magic Potion", callback.message);
		// A failed payment and a backed-out one both answer 2000 and differ only in the message.
		// Success answers 0 with 支付成功.
		assertEquals(2000, broadband(true));
		assertEquals("支付已取消", callback.message);
		LinkSMSMainActivity.paid = true;
		assertEquals(0, broadband(false));
		assertEquals("支付成功", callback.message);
	}

	@Test
	public void cartoonSendsTheOrderSmsWithThePayCode() throws Exception {
		loadSettings(CHINA_MOBILE);
		// Tries a failed send, then a successful one. The SMS goes to 10658424 with the pay code
		// in its text. The result code fired on its sent PendingIntent decides the answer:
		// RESULT_OK gives 0, the generic failure gives 1024.
		for (int sentResult : new int[] { SmsManager.RESULT_ERROR_GENERIC_FAILURE, Activity.RESULT_OK }) {
			callback.code = null;
			SecurityPay.payByChannel(order("O-7000", "002"), activity, callback, 7000);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			assertEquals("10658424", sms.getDestinationAddress());
			assertTrue(sms.getText(), sms.getText().contains("#30000000100102#"));
			// Robolectric never reports delivery itself, so the test fires the sent intent with
			// the chosen result as the radio would.
			sms.getSentIntent().send(app(), sentResult, null);
			awaitCallback();
			assertEquals(sentResult == Activity.RESULT_OK ? 0 : 1024, callback.code.intValue());
		}
	}

	@Test
	public void payFollowsTheMerchantsCarrierAndChecksTheSim() throws Exception {
		loadSettings(CHINA_MOBILE);
		// With remark CMCC, pay chooses the channel itself. Unpaid it answers 1000, and an unknown
		// goods id answers PAY_MSG_FAILURE_INVALIDGOOD.
		PaySettings.getInstance().merchantInfo.remark = "CMCC";
		SecurityPay.pay(order("O1", "001"), activity, callback);
		awaitCallback();
		assertEquals(1000, callback.code.intValue());

		callback.code = null;
		SecurityPay.pay(order("O1", "999"), activity, callback);
		awaitCallback();
		assertEquals(ReturnCode.PAY_MSG_FAILURE_INVALIDGOOD, callback.code.intValue());

		callback.code = null;
		// An unknown channel number answers synchronously, with no wait, using the not-initialised
		// code.
		SecurityPay.payByChannel(order("O1", "001"), activity, callback, 9999);
		assertEquals(ReturnCode.PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, callback.code.intValue());

		// A Unicom SIM under a CMCC merchant gives the build error. No SIM at all gives the SIM
		// card error.
		sim(CHINA_UNICOM);
		callback.code = null;
		SecurityPay.pay(order("O1", "001"), activity, callback);
		awaitCallback();
		assertEquals(ReturnCode.PAY_MSG_UNCORRECT_BUILD_ERROR, callback.code.intValue());

		sim(null);
		callback.code = null;
		SecurityPay.pay(order("O1", "001"), activity, callback);
		awaitCallback();
		assertEquals(ReturnCode.PAY_MSG_SIMCARD_ERROR, callback.code.intValue());
	}

	@Test
	public void exitGameAsksAndReportsConfirmOrCancel() {
		// Confirm is tapped on the first dialog and cancel on the second, so "confirm cancel "
		// shows each button reached its own callback in order.
		final StringBuilder said = new StringBuilder();
		IExitCallback exit = new IExitCallback() {
			@Override
			public void onCancelExit() {
				said.append("cancel ");
			}

			@Override
			public void onConfirmExit() {
				said.append("confirm ");
			}
		};
		SecurityPay.exitGame(activity, exit);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SecurityPay.exitGame(activity, exit);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("confirm cancel ", said.toString());
		// isMusicEnabled reports true here, and exitGameSdk finishes the host activity.
		assertTrue(SecurityPay.isMusicEnabled());
		SecurityPay.exitGameSdk(activity);
		assertTrue(activity.isFinishing());
	}
}
