/*
 * Drives the pay screens. SecurityPay.pay, with the merchant's remark NONE, opens
 * SelectPayMethodActivity, which shows the goods, the price and one button per method. Phone pay
 * needs a SIM: it goes straight to the operator's channel, or, for an unknown operator, opens
 * SelectOperatorActivity to take a phone number whose prefix picks the carrier. Screens are built
 * by hand from each started intent, and results go back with receiveResult. Canceling on either
 * screen answers 2000.
 */
package com.qualatec.securitypay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import cn.com.qualatec.crazymagic.cm.R;

import com.qualatec.securitypay.PayMethod;
import com.qualatec.securitypay.PayTestSupport;
import com.qualatec.securitypay.SecurityPay;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest extends PayTestSupport {

	/** SecurityPay.pay with the merchant's remark NONE opens the method screen. */
	private SelectPayMethodActivity openMethodScreen(String goodsId) {
		// Nulls the code so a later awaitCallback waits for this attempt. SecurityPay.pay starts
		// the screen synchronously here, so the intent can be read without idling.
		callback.code = null;
		SecurityPay.pay(order("O-" + goodsId, goodsId), activity, callback);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectPayMethodActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SelectPayMethodActivity.class, intent).setup().get();
	}

	private static void tap(SelectPayMethodActivity screen, PayMethod method) {
		for (int i = 0; i < screen.payMethodGrid.getCount(); i++) {
			// Items are compared by identity with the PayMethod constant, and the matching
			// position is clicked.
			if (screen.payMethodGrid.getItemAtPosition(i) == method) {
				screen.payMethodGrid.performItemClick(null, i, i);
			}
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void methodScreenShowsTheGoodsAndOneButtonPerMethod() throws Exception {
		loadSettings(CHINA_MOBILE);
		SelectPayMethodActivity screen = openMethodScreen("001");
		// Default qualifiers give portrait. After +land, a new host activity and screen read
		// landscape.
		assertTrue(screen.isVertical);
		assertEquals("商品：Magic Potion", text(screen, R.id.tvGoods));
		assertEquals("价格：2元", text(screen, R.id.tvMoney));
		Set<String> labels = new HashSet<String>();
		for (int i = 0; i < screen.payMethodGrid.getCount(); i++) {
			Button button = (Button) screen.payMethodGrid.getAdapter().getView(i, null, screen.payMethodGrid)
					.findViewById(R.id.btnPayMethod);
			labels.add(button.getText().toString());
			// Each method button has a left compound drawable.
			assertTrue(button.getCompoundDrawables()[0] != null);
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("支付宝", "话费支付")), labels);

		// setQualifiers affects activities built afterwards, so the host activity is rebuilt
		// before the screen opens again.
		RuntimeEnvironment.setQualifiers("+land");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		screen = openMethodScreen("002");
		assertFalse(screen.isVertical);
		assertEquals("商品：Fire Wand", text(screen, R.id.tvGoods));
		assertEquals("价格：6元", text(screen, R.id.tvMoney));
	}

	@Test
	public void phonePayNeedsASimAndGoesToTheOperatorsChannel() throws Exception {
		loadSettings(CHINA_MOBILE);
		sim(null);
		SelectPayMethodActivity screen = openMethodScreen("001");
		tap(screen, PayMethod.PHONEPAY);
		awaitCallback();
		// With no SIM, phone pay answers 1027 without starting a channel.
		assertEquals(1027, callback.code.intValue());

		sim(CHINA_MOBILE);
		screen = openMethodScreen("001");
		tap(screen, PayMethod.PHONEPAY);
		awaitCallback();
		// With a China Mobile SIM, phone pay reaches the unpaid channel (订购失败, 1000), and the
		// method screen finishes.
		assertEquals("订购失败", callback.message);
		assertEquals(1000, callback.code.intValue());
		assertTrue(screen.isFinishing());
	}

	/** Types the number on the operator screen and taps pay. */
	private static boolean enter(SelectOperatorActivity operatorScreen, String number) {
		// Returns whether the operator screen accepted the number, judged by whether it is
		// finishing.
		operatorScreen.phoneInput.setText(number);
		operatorScreen.payButton.performClick();
		return operatorScreen.isFinishing();
	}

	@Test
	public void unknownOperatorAsksForTheNumberAndPaysByItsPrefix() throws Exception {
		loadSettings("31026");
		SelectPayMethodActivity screen = openMethodScreen("002");
		tap(screen, PayMethod.PHONEPAY);
		Intent ask = shadowOf(screen).getNextStartedActivity();
		SelectOperatorActivity operatorScreen = Robolectric.buildActivity(SelectOperatorActivity.class, ask).setup().get();
		// Ten digits are refused, the screen stays open and focus returns to the input. Eleven
		// digits are accepted and the screen finishes.
		assertFalse(enter(operatorScreen, "1301234567"));
		assertTrue(operatorScreen.phoneInput.hasFocus());
		assertTrue(enter(operatorScreen, "13012345678"));
		// The operator screen's result is handed back to the method screen, which then pays by the
		// number's prefix.
		shadowOf(screen).receiveResult(ask, shadowOf(operatorScreen).getResultCode(), shadowOf(operatorScreen).getResultIntent());
		awaitCallback();
		// China Unicom's number: the Unicom channel's answer
		assertEquals("订单提交失败", callback.message);
	}

	@Test
	public void noUiModeRebuildsTheOrderAndGoesOn() throws Exception {
		loadSettings("31026");
		SecurityPay.payByChannel(order("O9", "001"), activity, callback, 2000);
		shadowOf(Looper.getMainLooper()).idle();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		// For an unknown operator, payByChannel with 2000 opens the operator screen directly,
		// flagged isNoUi, with no method screen in between.
		assertTrue(ask.getBooleanExtra("isNoUi", false));
		SelectOperatorActivity operatorScreen = Robolectric.buildActivity(SelectOperatorActivity.class, ask).setup().get();
		// No receiveResult is needed: in no-UI mode the operator screen rebuilds the order from
		// its intent and pays by itself once the number is entered.
		assertTrue(enter(operatorScreen, "13912345678"));
		awaitCallback();
		// China Mobile's number: the first China Mobile channel, MM
		assertEquals("订购失败", callback.message);
		assertEquals("O9", callback.orderNumber);
	}

	@Test
	public void cancelOnEitherScreenAnswers2000() throws Exception {
		loadSettings("31026");
		SelectPayMethodActivity screen = openMethodScreen("001");
		// On the method screen, both the back handler and the system back key answer 2000
		// synchronously, with no wait.
		screen.onBack(null);
		assertEquals(2000, callback.code.intValue());
		screen = openMethodScreen("001");
		screen.onBackPressed();
		assertEquals(2000, callback.code.intValue());
		assertTrue(screen.isFinishing());

		screen = openMethodScreen("001");
		tap(screen, PayMethod.PHONEPAY);
		Intent ask = shadowOf(screen).getNextStartedActivity();
		SelectOperatorActivity operatorScreen = Robolectric.buildActivity(SelectOperatorActivity.class, ask).setup().get();
		// On the operator screen, cancel arrives asynchronously and is awaited. A second screen
		// built from the same intent checks the back key, which also finishes it.
		operatorScreen.onBack(null);
		awaitCallback();
		assertEquals(2000, callback.code.intValue());

		callback.code = null;
		operatorScreen = Robolectric.buildActivity(SelectOperatorActivity.class, ask).setup().get();
		operatorScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitCallback();
		assertEquals(2000, callback.code.intValue());
		assertTrue(operatorScreen.isFinishing());
	}
}
