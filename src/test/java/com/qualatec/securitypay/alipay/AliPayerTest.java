/*
 * Exercises the Alipay channel, number 1000, with and without the com.alipay.android.app package
 * installed, and the pay-result query. With the app missing, the payment answers 1007, writes
 * temp.apk to the cache dir, and offers to install it. With the app present, the order goes to the
 * pay server with the goods' fee and name filled in. The query must answer its caller even when
 * the reply can't be checked or decrypted.
 */
package com.qualatec.securitypay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qualatec.securitypay.PayTestSupport;
import com.qualatec.securitypay.SecurityPay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AliPayerTest extends PayTestSupport {

	@Test
	public void withoutTheAlipayAppTheInstallerIsOfferedAnd1007Answered() throws Exception {
		loadSettings(CHINA_MOBILE);
		SecurityPay.payByChannel(order("A1", "001"), activity, callback, 1000);
		awaitCallback();
		// The 1007 answer and the written temp.apk are both in place once the callback arrives.
		assertEquals(1007, callback.code.intValue());
		assertEquals("支付宝安全支付服务不存在", callback.message);
		assertTrue(new File(activity.getCacheDir(), "temp.apk").exists());

		// The install offer can appear after the callback, so the test waits for a dialog with
		// this exact message rather than taking whatever dialog is latest.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "安全支付服务未安装，是否现在安装？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting starts an ACTION_VIEW intent with the APK MIME type, the platform's request to
		// install a package.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void withTheAlipayAppTheOrderGoesToThePayServer() throws Exception {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		// Registering the package name with the shadow package manager is enough for it to count
		// as installed.
		shadowOf(app().getPackageManager()).installPackage(alipay);
		loadSettings(CHINA_MOBILE);
		SecurityPay.payByChannel(order("A2", "002"), activity, callback, 1000);
		awaitCallback();
		// totalFee 6 and subject Fire Wand were filled in from the goods list. The order string
		// carried only orderNumber and payCode.
		JSONObject sent = server.orders.get(0);
		assertEquals("A2", sent.getString("orderNumber"));
		assertEquals("002", sent.getString("goodsId"));
		assertEquals("6", sent.getString("totalFee"));
		assertEquals("Fire Wand", sent.getString("subject"));
		// the reply's signature can't be checked without the hidden key
		assertEquals(1000, callback.code.intValue());
		// The message carries the raw server response after "response: ".
		assertTrue(callback.message, callback.message.startsWith("response: {\"message\":"));
	}

	@Test
	public void aPayResultQueryAlwaysAnswersItsCaller() throws Exception {
		loadSettings(CHINA_MOBILE);
		List<Integer> codes = new ArrayList<Integer>();
		// codes::add serves as the result callback, so the list holds each answered code in order.
		SecurityPay.queryPayResult(activity, "A3", codes::add);
		waitUntil(() -> !codes.isEmpty());
		// the reply's signature can't be checked without the hidden key
		assertEquals(Integer.valueOf(1000), codes.get(0));

		// a reply whose message can't be decrypted
		AliPayer payer = new AliPayer();
		// Calling the handler directly with an undecryptable message still answers 1000 through
		// payResultCallback, so the caller is not left waiting.
		payer.payResultCallback = codes::add;
		new OrderStatusResponseHandler(payer).onSuccess("{\"message\":\"00\",\"psign\":\"\"}");
		assertEquals(Integer.valueOf(1000), codes.get(1));
	}
}
