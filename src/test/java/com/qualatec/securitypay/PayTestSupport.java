/*
 * Shared fixture for the SecurityPay tests. Before each test a StubServer starts, its URL goes
 * into the qualatec.server system property, wifi is switched on, and a plain host Activity is
 * built. After each test the server stops, the property is cleared, and PaySettings is marked
 * unloaded so the next test loads afresh. Tests call loadSettings to run init, pay with an order()
 * string, and wait with awaitCallback or waitUntil while the server answers.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qualatec.securitypay.record.PayRecordStore;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Starts the stand-in server on 127.0.0.1, points the app at it and gives the device a SIM and a
 * network, as the pay jobs need them.
 */
public abstract class PayTestSupport {
	/**
	 * MCC+MNC values passed to sim(). The screen tests use 31026, which is not listed here, for an
	 * operator the SDK doesn't recognise.
	 */
	public static final String CHINA_MOBILE = "46000";
	public static final String CHINA_UNICOM = "46001";
	public static final String CHINA_TELECOM = "46003";

	protected StubServer server;
	protected Activity activity;
	/**
	 * One recorder shared by every payment in a test, keeping only the latest answer. Tests null
	 * code before each payment so awaitCallback waits for a new one.
	 */
	protected final Recorder callback = new Recorder();

	public static final class Recorder implements IPayCallback {
		public Integer code;
		public String message;
		public String orderNumber;

		@Override
		public void onPayCallback(int resultCode, String message, String orderNumber) {
			this.code = resultCode;
			this.message = message;
			this.orderNumber = orderNumber;
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0);
		System.setProperty("qualatec.server", server.url());
		network(ConnectivityManager.TYPE_WIFI);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("qualatec.server");
		// PaySettings is a singleton that outlives the test. Clearing initialized makes the next
		// test load again instead of reusing this one's settings.
		PaySettings.getInstance().initialized = false;
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void sim(String mccMnc) {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// A null mccMnc means no SIM: absent state and an empty operator. The serial, subscriber
		// and device ids are set either way.
		shadowOf(tm).setSimState(mccMnc == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator(mccMnc == null ? "" : mccMnc);
		shadowOf(tm).setSimSerialNumber("89860012345678901234");
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
	}

	/** -1: no network. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type sets no active network, which reads as offline. Any other type is a
		// connected network of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Idles the main looper until the condition holds; the stand-in server answers on its own threads. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about five seconds, idling the main looper each round. A
		// final idle lets work posted by the last change run before the assertion.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** SecurityPay.initGameInterface, then the service it started, run as Android runs it. */
	protected void loadSettings(String mccMnc) throws InterruptedException {
		sim(mccMnc);
		// Cleared before init so the wait below sees the flag set by this load, not by an earlier
		// one.
		PaySettings.getInstance().initialized = false;
		SecurityPay.initGameInterface(activity);
		// initGameInterface only requests the service. Robolectric doesn't run it, so the started
		// intent is taken, and the service is created and given one start command.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(InitPayService.class, started).create().startCommand(0, 1);
		// loaded, and the init record synced
		waitUntil(() -> PaySettings.getInstance().initialized
				&& PayRecordStore.queryRecords(app(), new String[] { "PayRecord", "InitRecord" }).isEmpty());
	}

	public static String order(String orderNumber, String goodsId) {
		// Only orderNumber and payCode go in; the goods id is passed as payCode. Values are not
		// escaped, so they must not contain quotes.
		return "{\"orderNumber\":\"" + orderNumber + "\",\"payCode\":\"" + goodsId + "\"}";
	}

	protected void awaitCallback() throws InterruptedException {
		// Relies on the caller having nulled callback.code first. Otherwise it returns at once on
		// the previous answer.
		waitUntil(() -> callback.code != null);
	}
}
