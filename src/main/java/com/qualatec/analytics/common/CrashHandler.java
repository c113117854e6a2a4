/*
 * Handles uncaught exceptions by turning the crash into a JSON report and then killing the
 * process. On each crash it formats the stack trace and fills its fields from AgentUtils. It
 * builds the JSON from those fields, then either posts it to Constants.baseUrl or stores it with
 * QualaTecAgent.saveInfoToFile. Posting happens only when the report policy is 1 and the network
 * is available; a failed post also stores the report. The fields are per-crash state written in
 * uncaughtException and read by buildCrashJson, so they must be set first.
 */
package com.qualatec.analytics.common;

import android.content.Context;
import android.os.Build;

import com.qualatec.analytics.QualaTecAgent;
import com.qualatec.analytics.objects.Status;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 错误崩溃捕获
 * 
 */
public final class CrashHandler implements UncaughtExceptionHandler {

	/**
	 * Never set by the constructor; the caller must assign it before a crash, because every lookup
	 * uses it.
	 */
	public Context context;
	private String time;
	private String activityName;
	private Object crashLog;
	private String osVersion;
	private String appKey;
	private static CrashHandler instance;

	private CrashHandler() {

	}

	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls share one
	 * object.
	 */
	public static synchronized CrashHandler getInstance() {
		if (null != instance) {
			return instance;
		}

		instance = new CrashHandler();
		return instance;
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		String error = sw.toString();
		// When a "Caused by:" section exists, the first three tab-split pieces are prepended to
		// the full trace. These are the cause line and its first two frames, which puts the root
		// cause at the top. For example, "Caused by: X\n\tat a\n\tat b\n\tat c" gives the prefix
		// "Caused by: X\n\tat a\n\tat b\n\t".
		int indexIO = error.indexOf("Caused by:");
		if(indexIO !=-1){
			String errorTop = error.substring(indexIO);
			String[] errorIO = errorTop.split("\n\t");
			String errorStack = errorIO[0] + "\n\t" + errorIO[1] + "\n\t"+errorIO[2]+"\n\t";
			crashLog = errorStack + error;

		}else{
			crashLog = error;
		}
		

		activityName = AgentUtils.getCurrentActivity(context);
		time = AgentUtils.getCurrentTime();
		appKey = AgentUtils.getAppId(context);
		osVersion = AgentUtils.getOsVersion(context);

		JSONObject errorJson = buildCrashJson(context);
		
		AgentUtils.log("QualaTecAgent", errorJson.toString());
		
		// The HTTP post runs synchronously on the crashing thread, before the process is killed
		// below.
		if (1 == AgentUtils.getReportPolicy(context) && AgentUtils.isNetworkAvailable(context)) {
			if (!crashLog.equals("")) {
				Status status = HttpUtils.postRequest(context, Constants.baseUrl, errorJson.toString());
				AgentUtils.log("QualaTecAgent", status.message);
				if (!status.enabled) {
					QualaTecAgent.saveInfoToFile("errorInfo", errorJson, context);
					AgentUtils.log("error", status.message);
				}
			}

		} else {
			QualaTecAgent.saveInfoToFile("errorInfo", errorJson, context);
		}

		// 退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Uses the same keys as AgentUtils.buildReport plus version. A null osVersion drops os_version
	 * from the object.
	 */
	private JSONObject buildCrashJson(Context context) {
		JSONObject client = null;
		client = new JSONObject();
		try {
			client.put("stacktrace", crashLog);
			client.put("time", time);
			client.put("version", AgentUtils.getVersionNameOrEmpty(context));
			client.put("activity", activityName);
			client.put("appkey", appKey);
			client.put("os_version", osVersion);
			client.put("deviceid", Build.MANUFACTURER + Build.PRODUCT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return client;
	}

}
