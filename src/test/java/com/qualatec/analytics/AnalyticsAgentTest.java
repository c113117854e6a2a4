/*
 * Robolectric tests of the analytics path on top of PayTestSupport, whose stub server collects
 * posted events and crash reports. Events reach the server on Wi-Fi and go to a cache file
 * otherwise. The cache is trimmed, then uploaded and deleted only on success. Crashes are saved or
 * reported depending on a stored policy, and configuration is read from the app's assets. The
 * @Before step fakes the top running task, which the crash report test expects in its activity
 * field.
 */
package com.qualatec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.qualatec.analytics.common.AgentUtils;
import com.qualatec.analytics.common.Constants;
import com.qualatec.analytics.common.CrashHandler;
import com.qualatec.analytics.controller.EventPoster;
import com.qualatec.analytics.dao.CacheUploader;
import com.qualatec.analytics.objects.LogEvent;
import com.qualatec.securitypay.PayTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest extends PayTestSupport {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Before
	public void runningTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), "com.unicom.dcLoader.MainActivity");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The cache file CacheWriter wrote, on external storage or in the app's files. */
	private static String cache() throws Exception {
		File[] files = { new File(Environment.getExternalStorageDirectory(), "mobclick_agent_cached_" + app().getPackageName()),
				new File(app().getFilesDir(), app().getPackageName()) };
		for (File file : files) {
			if (file.exists()) {
				return new String(Files.readAllBytes(file.toPath()), "UTF-8");
			}
		}
		// null means no cache file exists, either because nothing was cached or because an upload
		// deleted it.
		return null;
	}

	private static boolean post(String name) {
		// The returned boolean is asserted true when an event is posted directly and false when it
		// is cached.
		return EventPoster.postEventInfo2(new Handler(Looper.getMainLooper()), app(), new LogEvent(name, "level1"));
	}

	@Test
	public void eventsArePostedOnWifiAndCachedOtherwise() throws Exception {
		assertTrue(post("login"));
		assertTrue(post("unlock"));
		// On Wi-Fi, each event reaches the stub in order and nothing is cached.
		assertEquals("login", server.events.get(0).getString("eventid"));
		assertEquals("unlock", server.events.get(1).getString("eventid"));
		assertNull(cache());

		// Mobile data and no network both count as offline here, so each event is cached and post
		// returns false.
		network(ConnectivityManager.TYPE_MOBILE);
		assertFalse(post("getpropos"));
		network(-1);
		assertFalse(post("usepropos"));
		// Idling runs work posted to the main looper, which the cache file depends on before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject cached = new JSONObject(cache());
		assertEquals(2, cached.getJSONArray("eventInfo").length());
		assertEquals("usepropos", cached.getJSONArray("eventInfo").getJSONObject(1).getString("eventid"));
		assertEquals("A20001", cached.getJSONObject("header").getString("gameid"));
		assertEquals(2, server.events.size());

		// past 50 cached events the oldest are dropped, and the rest stay events
		for (int i = 0; i < 50; i++) {
			post("level" + i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		cached = new JSONObject(cache());
		// 52 cached events become 46. The six oldest are gone (getpropos, usepropos and level0 to
		// level3), so level4 comes first and level49 last.
		assertEquals(46, cached.getJSONArray("eventInfo").length());
		assertEquals("level4", cached.getJSONArray("eventInfo").getJSONObject(0).getString("eventid"));
		assertEquals("level49", cached.getJSONArray("eventInfo").getJSONObject(45).getString("eventid"));
	}

	@Test
	public void cacheUploaderSendsTheCacheAndDeletesItOnlyOnSuccess() throws Exception {
		network(-1);
		post("login");
		post("logout");
		shadowOf(Looper.getMainLooper()).idle();
		network(ConnectivityManager.TYPE_WIFI);
		// With the server stopped the upload fails, and the cache must keep both events.
		server.stop();
		new CacheUploader(app()).run();
		assertEquals(2, new JSONObject(cache()).getJSONArray("eventInfo").length());

		server = new stubserver.StubServer(0);
		// Points qualatec.server at the new stub, so the second upload reaches it.
		System.setProperty("qualatec.server", server.url());
		new CacheUploader(app()).run();
		assertEquals(2, server.events.size());
		assertEquals("logout", server.events.get(1).getString("eventid"));
		// After a successful upload the file is deleted, and cache() returns null.
		assertNull(cache());
	}

	private static void crash() throws InterruptedException {
		// Gives the singleton handler the context it needs to save or send the crash.
		CrashHandler.getInstance().context = app();
		Thread game = new Thread(new Runnable() {
			@Override
			public void run() {
				ArithmeticException cause = divide();
				// The cause gives the trace a "Caused by" section, which the saved record is
				// checked to start with.
				throw new IllegalStateException("boom", cause);
			}

			private ArithmeticException divide() {
				return new ArithmeticException("by zero");
			}
		});
		game.setUncaughtExceptionHandler(CrashHandler.getInstance());
		game.start();
		// join makes sure the handler has finished before the test asserts.
		game.join();
	}

	@Test
	public void crashesAreReportedUnderPolicyOneAndSavedOtherwise() throws Exception {
		crash();
		// With no stored policy, the crash is only written to the cache's errorInfo array, and the
		// stub gets no report.
		assertTrue(server.reports.isEmpty());
		JSONObject saved = new JSONObject(cache()).getJSONArray("errorInfo").getJSONObject(0);
		assertTrue(saved.getString("stacktrace").startsWith("Caused by: java.lang.ArithmeticException: by zero"));

		// Policy 1 in the online-settings preferences switches to sending crashes to the server.
		// commit writes synchronously, so the next crash sees it.
		app().getSharedPreferences("qualatec_agent_online_setting_" + app().getPackageName(), 0).edit()
				.putInt("qualatec_local_report_policy", 1).commit();
		crash();
		assertEquals(1, server.reports.size());
		assertEquals("A20001", server.reports.get(0).getString("appkey"));
		// Only the last dotted segment of the activity field is compared, so any package prefix
		// passes.
		assertEquals("MainActivity", server.reports.get(0).getString("activity").replaceAll(".*\\.", ""));
		assertTrue(server.reports.get(0).getString("stacktrace").contains("IllegalStateException: boom"));
	}

	@Test
	public void configComesFromTheEncryptedAsset() throws Exception {
		assertEquals("A20001", AgentUtils.getAppId(app()));
		JSONObject header = AgentUtils.buildCommonJson(app());
		assertEquals("android", header.getString("sourcetype"));
		assertEquals("A20001", header.getString("gameid"));
		assertEquals("C001", header.getString("channelid"));
		assertEquals("A20001", AgentUtils.buildReport("trace", app()).getString("appkey"));
		// A null context still yields a report holding the stacktrace.
		assertEquals("trace", AgentUtils.buildReport("trace", null).getString("stacktrace"));

		// Static config is reset so the reads below start empty.
		Constants.appId = "";
		Constants.baseUrl = "";
		Context withoutAsset = new ContextWrapper(app()) {
			@Override
			public AssetManager getAssets() {
				// The system assets lack the app's config file, so getAppId falls back to "", as
				// it also does for a null context.
				return Resources.getSystem().getAssets();
			}
		};
		assertEquals("", AgentUtils.getAppId(withoutAsset));
		assertEquals("", AgentUtils.getAppId(null));
	}
}
