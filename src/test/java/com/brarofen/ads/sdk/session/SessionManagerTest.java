/*
 * Robolectric test of SessionManager.init under a simulated China Mobile SIM and a chosen network
 * type. It checks that the logger's LogConfig profile keeps one session id and reports the network
 * type. It also checks device fields from preferences and build data, and a real-time plus an
 * hourly upload policy.
 */
package com.brarofen.ads.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.brarofen.ads.sdk.utils.PreferenceUtil;
import com.brarofen.log.LogSender;
import com.qualatec.securitypay.PayTestSupport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

	@Test
	public void initGivesALoggerWhoseProfileCarriesSessionAndDevice() {
		Context context = RuntimeEnvironment.getApplication();
		PayTestSupport.sim(PayTestSupport.CHINA_MOBILE);
		PayTestSupport.network(ConnectivityManager.TYPE_WIFI);
		SessionManager.init(context);
		LogConfig profile = (LogConfig) SessionManager.getLogger().profile;
		assertEquals("adnetwork", profile.getProfileName());

		Map<String, String> session = profile.getSessionParams(context);
		String sessionId = session.get("session_id");
		assertTrue(sessionId, sessionId.matches("ads_\\d{13}"));
		// The session id is stable: a second call and the stored "session_id" preference both
		// return the first value.
		assertEquals(sessionId, profile.getSessionParams(context).get("session_id"));
		assertEquals(sessionId, PreferenceUtil.getString(context, "session_id"));
		// created_net_type is read again on each call: Wi-Fi gives "1", mobile "0" and no network
		// "-1".
		assertEquals("1", session.get("created_net_type"));
		PayTestSupport.network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("0", profile.getSessionParams(context).get("created_net_type"));
		PayTestSupport.network(-1);
		assertEquals("-1", profile.getSessionParams(context).get("created_net_type"));

		Map<String, String> device = profile.getDeviceParams(context);
		assertEquals("860000000000001", device.get("imei"));
		assertEquals(Build.MODEL, device.get("created_model"));
		assertEquals("35", device.get("created_sdk_int"));
		assertEquals("1", device.get("created_vc"));
		// current_tag defaults to "default", and app_id comes from the "appId" preference. The
		// second getDeviceParams call sees both updated preferences.
		assertEquals("default", device.get("current_tag"));
		PreferenceUtil.putString(context, "current_tag", "spring");
		PreferenceUtil.putString(context, "appId", "ads-app-7");
		device = profile.getDeviceParams(context);
		assertEquals("spring", device.get("current_tag"));
		assertEquals("ads-app-7", device.get("app_id"));

		// Real-time sends with a 0 interval, and the schedule runs every 3,600,000 ms, which is
		// one hour.
		assertSame(LogSender.TimePolicy.REAL_TIME, profile.getRealTimePolicy().policy);
		assertEquals(0L, profile.getRealTimePolicy().intervalMillis);
		assertSame(LogSender.TimePolicy.SCHEDULE, profile.getScheduledPolicy().policy);
		assertEquals(3600000L, profile.getScheduledPolicy().intervalMillis);
	}
}
