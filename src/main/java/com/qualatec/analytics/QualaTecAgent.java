/*
 * Static entry point for the analytics layer: other code reads the encryption flag through
 * isEncrypttype, and saveInfoToFile writes one record straight to the cache file by wrapping it as
 * {type: [info]} and running a CacheWriter.
 */
package com.qualatec.analytics;

import android.content.Context;

import com.qualatec.analytics.dao.CacheWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计代理入口
 */
public final class QualaTecAgent {
	/**
	 * 上报内容是否用 Encryptor 加密
	 */
	private static boolean encrypttype = true;

	public static boolean isEncrypttype() {
		return encrypttype;
	}

	/**
	 * 以 {type: [info]} 的形式立即写入缓存文件
	 */
	public static void saveInfoToFile(String type, JSONObject info, Context context) {
		try {
			JSONObject content = new JSONObject();
			content.put(type, new JSONArray().put(info));
			// run() is called directly, so the write finishes on the calling thread before this
			// method returns.
			new CacheWriter(context, content).run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
