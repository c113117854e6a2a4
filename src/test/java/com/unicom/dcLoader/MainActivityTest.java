/*
 * Resolves the app's launcher entry through the package manager, builds that activity, and prints
 * its view tree. It then taps the pay button and reads the Unicom SDK's answer from the toast it
 * shows, unpaid and then paid.
 */
package com.unicom.dcLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher entry, as Android does, and prints what the screen shows
 * (the README's start command runs this class). Then taps the Unicom pay button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void unpaid() {
		// Utils.paid is static. It is reset so other tests see an unpaid Unicom SDK.
		Utils.paid = false;
	}

	static MainActivity launch() {
		// The launcher intent is limited to this package. The first resolved activity must be
		// MainActivity, and it is built with that same intent.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String activity = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		assertEquals(MainActivity.class.getName(), activity);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/**
	 * Recursive dump with one line per view, two more spaces per level of depth. Each line has the
	 * id's entry name when set and, for any TextView (buttons included), the quoted text.
	 */
	static String describe(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		StringBuilder out = new StringBuilder(indent + view.getClass().getSimpleName() + id + text + "\n");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
		}
		return out.toString();
	}

	static String tapPayAndWait(MainActivity activity) throws InterruptedException {
		activity.findViewById(cn.com.qualatec.crazymagic.cm.R.id.btnPay).performClick();
		// Polls up to 100 times at 50 ms, about five seconds, idling the main looper so queued
		// work, including the toast, can run. Returns null if no toast appeared.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startsFromLauncherWithThePayButton() {
		MainActivity activity = launch();
		String screen = describe(activity.getWindow().getDecorView(), "");
		System.out.println("The launcher activity " + activity.getLocalClassName() + " shows:\n" + screen);
		assertTrue(screen, screen.contains("Button #btnPay \"立即支付\""));
	}

	@Test
	public void payButtonShowsTheUnicomAnswer() throws Exception {
		String shown = tapPayAndWait(launch());
		System.out.println("Pay button, unpaid: " + shown);
		// Unpaid, the toast ends with 订单提交失败. After Utils.paid is flipped and the app relaunched,
		// it ends with 支付成功.
		assertEquals("CUSTOM_CODE_PLACEHOLDER 2 订单提交失败", shown);

		// Clears the previous toast so the poll waits for the new one instead of returning at
		// once.
		ShadowToast.reset();
		Utils.paid = true;
		shown = tapPayAndWait(launch());
		System.out.println("Pay button, paid: " + shown);
		assertEquals("CUSTOM_CODE_PLACEHOLDER 9 支付成功", shown);
	}
}
