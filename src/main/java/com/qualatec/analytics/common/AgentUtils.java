/*
 * Builds the JSON payloads an analytics agent sends, from device, app, time and network details,
 * and loads the agent's settings. The settings come from the encrypted asset tw-analytics.xml.
 * loadConfig reads it into a string, decryptConfig passes it through Encryptor.decrypt, and
 * parseConfig writes appId, baseUrl and channelId into static Constants fields, which later calls
 * reuse instead of reading the asset again. Device identifiers are cached in DeviceInfo static
 * fields, which getDeviceInfo and buildCommonJson read and fill. buildEventJson and buildReport
 * each build one record, and postReport wraps a record under a type key and hands it to a
 * CacheWriter posted on a Handler.
 */
package com.qualatec.analytics.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qualatec.analytics.dao.CacheWriter;
import com.qualatec.analytics.objects.DeviceInfo;
import com.qualatec.analytics.objects.LogEvent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 基础工具类
 */
public class AgentUtils {
	/**
	 * Builds an error record with the keys stacktrace, time, activity, appkey, os_version and
	 * deviceid. Calling getAppId here may load and decrypt the config asset as a side effect. The
	 * READ_PHONE_STATE block reads the telephony device id only to log it. When getOsVersion
	 * returns null, org.json's put removes the key, so os_version is absent from the result.
	 */
	public static JSONObject buildReport(String errorInfo, Context context) {
		JSONObject client = null;
		String activityName = getCurrentActivity(context);
		String time = getCurrentTime();
		String appKey = getAppId(context);
		String osVersion = getOsVersion(context);

		if (null != context) {
			if (hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
				String device_id = "";
				if (hasPhoneStatePermission(context)) {
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					device_id = telephonyManager.getDeviceId();
				}
				// getDeviceId may return null. Here null only changes which debug message is
				// written.
				if (null != device_id) {
					if (Constants.debug) {
						log("commonUtil", "deviceId:" + device_id);
					}
				} else {
					if (Constants.debug) {
						Log.e("commonUtil", "deviceId is null");
					}
				}
			} else {
				if (Constants.debug) {
					Log.e("lost permissioin", "lost----->android.permission.READ_PHONE_STATE");
				}
			}
		}
		client = new JSONObject();
		try {
			client.put("stacktrace", errorInfo);
			client.put("time", time);
			client.put("activity", activityName);
			client.put("appkey", appKey);
			client.put("os_version", osVersion);
			// deviceid is the manufacturer string followed directly by the product string, with no
			// separator. It is not the telephony id read above.
			client.put("deviceid", Build.MANUFACTURER + Build.PRODUCT);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return client;
	}

	/**
	 * Returns the six values in the fixed order imsi, imei, iccid, mac, model, screen. The cached
	 * DeviceInfo values are used only when all six are non-empty; otherwise everything is read
	 * again from TelephonyManager, WifiManager, Build and the display. This method writes back
	 * only imsi, imei, iccid and mac. The cached path therefore also depends on DeviceInfo.model
	 * and DeviceInfo.screen being filled elsewhere.
	 */
	public static String[] getDeviceInfo(Context context) {
		// Slots start as empty strings, so a slot not reached before an exception stays "". Slots
		// filled from TelephonyManager may still hold null when a value is unavailable.
		String[] strDeviceInfo = { "", "", "", "", "", "" };
		try {
			if (DeviceInfo.imsi != null && !"".equals(DeviceInfo.imsi) && DeviceInfo.imei != null
					&& !"".equals(DeviceInfo.imei) && DeviceInfo.iccid != null && !"".equals(DeviceInfo.iccid)
					&& DeviceInfo.mac != null && !"".equals(DeviceInfo.mac)
					&& DeviceInfo.model != null && !TextUtils.isEmpty(DeviceInfo.model)
					&& DeviceInfo.screen != null && !TextUtils.isEmpty(DeviceInfo.screen)) {
				strDeviceInfo[0] = DeviceInfo.imsi;
				strDeviceInfo[1] = DeviceInfo.imei;
				strDeviceInfo[2] = DeviceInfo.iccid;
				strDeviceInfo[3] = DeviceInfo.mac;
				strDeviceInfo[4] = DeviceInfo.model;
				strDeviceInfo[5] = DeviceInfo.screen;
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = tm.getSubscriberId();
				String imei = tm.getDeviceId();
				String iccid = tm.getSimSerialNumber();

				strDeviceInfo[0] = imsi;
				DeviceInfo.imsi = imsi;

				strDeviceInfo[1] = imei;
				DeviceInfo.imei = imei;

				strDeviceInfo[2] = iccid;
				DeviceInfo.iccid = iccid;

				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				// The MAC is stored in the cache and in slot 3 in one chained assignment.
				DeviceInfo.mac = strDeviceInfo[3] = wifi.getConnectionInfo().getMacAddress();

				strDeviceInfo[4] = Build.MODEL;

				// The screen size needs the context to be an Activity. Any other Context type
				// throws ClassCastException in the cast below. That exception is caught, leaving
				// slot 5 as "". A 1080 by 1920 display gives "1080x1920".
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				strDeviceInfo[5] = dm.widthPixels + "x" + dm.heightPixels;
			}
		} catch (Exception e) {
			// Any exception, such as a SecurityException when a phone permission is missing, stops
			// filling at that point. The partly filled array is still returned.
			if (Constants.debug) {
				Log.e("qualatec", "Exception", e);
				log("qualatec", "获取设备属性的时候报错，请确认相关权限是否添加了");
			}
		}

		return strDeviceInfo;
	}

	/**
	 * Reads the asset only while appId or baseUrl is still empty, so a loaded config is not read
	 * twice. Returns false when the asset is missing or cannot be decrypted or parsed.
	 */
	public boolean loadConfig(Context context) {
		if (Constants.appId == null || "".equals(Constants.appId) || Constants.baseUrl == null
				|| TextUtils.isEmpty(Constants.baseUrl)) {
			AssetManager am = context.getAssets();
			try {
				String assetsConfigString = "";
				// The asset is decoded as UTF-8 and its lines are joined with no separator. The
				// hex ciphertext may therefore be split across several lines of the file.
				InputStreamReader inputReader = new InputStreamReader(am.open("tw-analytics.xml"), "UTF-8");
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null)
					assetsConfigString += line;

				inputReader.close();
				bufReader.close();
				return decryptConfig(assetsConfigString);
			} catch (IOException e) {
				e.printStackTrace();
				log("qualatec", "tw-analytics.xml 文件不存在或者已被修改");
				// An IOException here means the asset could not be opened or read. Exceptions from
				// decryption fall to the next handler instead.
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				log("qualatec", "tw-analytics.xml 文件 解密失败");
				return false;
			}
		} else {
			// This early success checks only appId and baseUrl; an empty channelId does not
			// trigger a reload.
			return true;
		}
	}

	/**
	 * Maps a LogEvent to JSON. eventid, time and activityid (taken from label) are always put.
	 * endtime is put only when it is non-empty. Each of the five numeric fields uses -1 to mean
	 * "not set" and is then left out. For example, propsId -1 and levelId 3 produce levelid 3 and
	 * no propsid key.
	 */
	public static JSONObject buildEventJson(LogEvent event) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("eventid", event.eventName);
			jsonObject.put("time", event.timestamp);
			if (null != event.endTime && !"".equals(event.endTime)) {
				jsonObject.put("endtime", event.endTime);
			}
			jsonObject.put("activityid", event.label);
			if (event.propsId != -1) {
				jsonObject.put("propsid", event.propsId);
			}
			if (event.propsType != -1) {
				jsonObject.put("propstype", event.propsType);
			}
			if (event.propsNumber != -1) {
				jsonObject.put("propsnumber", event.propsNumber);
			}
			if (event.levelId != -1) {
				jsonObject.put("levelid", event.levelId);
			}
			if (event.levelStatus != -1) {
				jsonObject.put("levelstatus", event.levelStatus);
			}
		} catch (JSONException e) {
			log("QualaTecAgent", "json error in emitCustomLogReport");
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Wraps one record in a single-element array under the type key; type "errorInfo" gives
	 * {"errorInfo":[json]}. Posting a CacheWriter makes the write run on the handler's thread.
	 * With a null handler the record is dropped after a debug log.
	 */
	public static void postReport(Handler mHandle, String type, JSONObject json, Context context) {
		JSONArray postData = new JSONArray();
		try {
			postData.put(0, json);
			if (null != mHandle) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(type, postData);
				mHandle.post(new CacheWriter(context, jsonObject));
			} else {
				log(AgentUtils.getCurrentActivity(context), "handler--null");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the hex text into XML through Encryptor.decrypt, encodes it with the platform default
	 * charset, and parses it. Cipher and decoding exceptions are not caught here; they propagate
	 * to loadConfig, which reports them as a decryption failure.
	 */
	boolean decryptConfig(String encryptedConfig) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		String configXML = Encryptor.decrypt(encryptedConfig);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(configXML.getBytes());
		return parseConfig(byteArrayInputStream);
	}

	/**
	 * Asks PackageManager whether this app's own package holds the named permission.
	 */
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, context.getPackageName())) {
			return true;
		}
		return false;
	}

	boolean parseConfig(InputStream inStream) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(inStream);
			Element root = doc.getDocumentElement();
			NodeList items = root.getChildNodes();
			// Child nodes include whitespace text nodes named "#text", which match none of the
			// branches. The element-type checks also keep non-element nodes out of attribute
			// access.
			for (int i = 0; i < items.getLength(); ++i) {
				Node item = items.item(i);
				String nodeName = item.getNodeName();
				if (nodeName.equals("application")) {
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						NamedNodeMap attributes = item.getAttributes();
						Node id = attributes.getNamedItem("applicationId");
						if (id != null) {
							Constants.appId = id.getNodeValue();
						}
					}
				}
				if (nodeName.equals("url")) {
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						NamedNodeMap attributes = item.getAttributes();
						Node id = attributes.getNamedItem("baseUrl");
						if (id != null) {
							Constants.baseUrl = id.getNodeValue();
						}
					}
				}

				if (nodeName.equals("channels")) {
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						NamedNodeMap attributes = item.getAttributes();
						Node id = attributes.getNamedItem("channelsId");
						if (id != null) {
							Constants.channelId = id.getNodeValue();
						}
					}
				}
				if (!(null == Constants.baseUrl || TextUtils.isEmpty(Constants.baseUrl)) && !(null == Constants.appId || TextUtils.isEmpty(Constants.appId)) && !(null == Constants.channelId || TextUtils.isEmpty(Constants.channelId))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log("qualatec", "tw-analytics.xml 文件解析出现异常");
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when INTERNET is granted and there is an active network whose NetworkInfo
	 * reports it available. Any other case returns false, with a debug log.
	 */
	public static boolean isNetworkAvailable(Context context) {

		if (hasPermission(context, android.Manifest.permission.INTERNET)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (null != networkInfo && networkInfo.isAvailable()) {
				return true;
			}
			if (Constants.debug) {
				Log.e("error", "Network error");
			}
		} else {
			if (Constants.debug) {
				Log.e(" lost  permission", "lost----> android.permission.INTERNET");
			}
		}
		return false;
	}

	/**
	 * Formats the current moment in the device's default time zone with a 24-hour clock. A new
	 * SimpleDateFormat is made on each call, because that class is not thread-safe to share.
	 */
	public static String getCurrentTime() {
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = formatter.format(now);
		return dateStr;
	}

	/**
	 * Same format as getCurrentTime, applied to milliseconds since the epoch.
	 */
	public static String formatTime(long timestamp) {
		Date now = new Date(timestamp);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = formatter.format(now);
		return dateStr;
	}

	/**
	 * Creates an instance because loadConfig is an instance method. Returns "" for a null context
	 * or a failed load. Once appId and baseUrl are set, loadConfig returns true without touching
	 * the asset.
	 */
	public static String getAppId(Context context) {
		String appId = "";
		if (null == context) {
			return appId;
		}
		AgentUtils uti = new AgentUtils();
		if (uti.loadConfig(context)) {
			appId = Constants.appId;
		}
		return appId;
	}

	/**
	 * Builds the fields common to every report. appId and gameVersion are cached in Constants on
	 * first use. An empty appId stays empty, so the load is retried on the next call. Each
	 * optional key is added only when its value is non-empty, and sourcetype is always "android".
	 */
	public static JSONObject buildCommonJson(Context context) {
		JSONObject clientJson = new JSONObject();
		try {

			clientJson.put("sourcetype", "android");//来源类型
			if (Constants.appId == null || "".equals(Constants.appId)) {
				Constants.appId = getAppId(context);
			}
			if (Constants.appId != null && !"".equals(Constants.appId)) {
				clientJson.put("gameid", Constants.appId);//游戏的唯一标识
			}
			if (Constants.gameVersion == null || "".equals(Constants.gameVersion)) {
				Constants.gameVersion = getVersionName(context);
			}
			if (Constants.gameVersion != null && !"".equals(Constants.gameVersion)) {
				clientJson.put("gameversion", Constants.gameVersion);//游戏的版本号
			}
			if (Constants.channelId != null && !TextUtils.isEmpty(Constants.channelId)) {

				clientJson.put("channelid", Constants.channelId);//渠道编号，指游戏在某种渠道推广时的唯一标识
			}
			// DeviceInfo.load runs whenever any one of the six cached fields is empty. A field
			// that stays empty after loading therefore causes a reload on every later call.
			if (DeviceInfo.imsi == null || "".equals(DeviceInfo.imsi) || DeviceInfo.imei == null
					|| "".equals(DeviceInfo.imei) || DeviceInfo.iccid == null || "".equals(DeviceInfo.iccid)
					|| DeviceInfo.mac == null || "".equals(DeviceInfo.mac)
					|| DeviceInfo.model == null || TextUtils.isEmpty(DeviceInfo.model)
					|| DeviceInfo.screen == null || TextUtils.isEmpty(DeviceInfo.screen)) {
				DeviceInfo.load(context);
			}

			// The imei, imsi and mac keys are all gated on imsi being non-empty.
			if (DeviceInfo.imsi != null && !"".equals(DeviceInfo.imsi)) {
				clientJson.put("imei", DeviceInfo.imei);//国际移动设备识别码（设备序列号）
			}
			if (DeviceInfo.imsi != null && !"".equals(DeviceInfo.imsi)) {
				clientJson.put("imsi", DeviceInfo.imsi);//国际移动用户识别码
			}
			if (DeviceInfo.iccid != null && !"".equals(DeviceInfo.iccid)) {
				clientJson.put("iccid", DeviceInfo.iccid);//手机SIM ID
			}
			if (DeviceInfo.imsi != null && !"".equals(DeviceInfo.imsi)) {
				clientJson.put("mac", DeviceInfo.mac);//Mac地址
			}
			if (DeviceInfo.model != null && !TextUtils.isEmpty(DeviceInfo.model)) {
				clientJson.put("model", DeviceInfo.model);//手机型号
			}
			if (DeviceInfo.screen != null && !TextUtils.isEmpty(DeviceInfo.screen)) {
				clientJson.put("screen", DeviceInfo.screen);//手机分辨率
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clientJson;
	}

	/**
	 * Needs GET_TASKS. Takes the top activity of the single most recent running task and returns
	 * its short class name, which drops the package prefix when it matches the app package.
	 * Without the permission it returns "".
	 */
	public static String getCurrentActivity(Context context) {
		if (null == context) {
			return "";
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String activityName = "";
		if (hasPermission(context, android.Manifest.permission.GET_TASKS)) {
			List<RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
			RunningTaskInfo taskInfo = taskList.get(0);
			activityName = taskInfo.topActivity.getShortClassName();
		} else {
			if (Constants.debug) {
				Log.e("lost permission", "android.permission.GET_TASKS");
			}
		}
		return activityName;
	}
	/**
	 * Returns null for a null context or when READ_PHONE_STATE is not granted.
	 */
	public static String getOsVersion(Context context) {
		String osVersion = null;
		if (null != context && hasPhoneStatePermission(context)) {
			// The permission check controls only whether the value is returned.
			// Build.VERSION.RELEASE is a static string.
			osVersion = Build.VERSION.RELEASE;
			if (Constants.debug) {
				log("android_osVersion", "OsVerson" + osVersion);
			}
		} else {
			if (Constants.debug) {
				Log.e("android_osVersion", "OsVerson get failed");
			}
		}
		return osVersion;
	}
	
	/**
	 * Gives the same result as hasPermission with READ_PHONE_STATE.
	 */
	public static boolean hasPhoneStatePermission(Context context) {
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
		String permission = android.Manifest.permission.READ_PHONE_STATE;
		if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	/**
	 * Returns the manifest versionName, or "" when it is null or empty. A failed lookup also gives
	 * "", because any exception is caught — including the one a null context raises.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
			if (null == versionName || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			if (Constants.debug) {
				Log.e("VersionInfo", "Exception", e);
			}
		}
		return versionName;
	}

	/**
	 * Reads an int from a private preferences file named after the package, with 0 when the key is
	 * unset. CrashHandler treats 1 as "send immediately"; any other value means the report is
	 * stored.
	 */
	public static int getReportPolicy(Context context) {
		int ret = 0;
		String strSettingFile;
		String strSettingPolicyKey;

		strSettingFile = "qualatec_agent_online_setting_" + context.getPackageName();
		strSettingPolicyKey = "qualatec_local_report_policy";
		SharedPreferences settings = context.getSharedPreferences(strSettingFile, Context.MODE_PRIVATE);
		ret = settings.getInt(strSettingPolicyKey, 0);
		return ret;
	}
	/**
	 * Gives the same value as getVersionName, but checks for a null context explicitly and logs
	 * under a different tag.
	 */
	public static String getVersionNameOrEmpty(Context context) {
		String versionName = "";
		if (null == context) {
			return versionName;
		}
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
			if (null == versionName || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			if (Constants.debug) {
				Log.e("QualaTecAgent", "Exception", e);
			}
		}
		return versionName;
	}
	
	/**
	 * ConnectivityManager.TYPE_WIFI (1), TYPE_MOBILE (0) or another type of the active network;
	 * -1 when there is none.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return null == networkInfo ? -1 : networkInfo.getType();
	}

	/**
	 * Writes only when Constants.debug is set, so callers may call it unconditionally.
	 */
	public static void log(String tag, String message) {
		if (Constants.debug) {
			Log.d(tag, message);
		}
	}
}
