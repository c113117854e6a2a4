/*
 * Runs on its own thread to upload the events that CacheWriter cached. It reads the external
 * storage cache file and the app-private cache file, merges them into one JSON object and posts it
 * in the same encrypted-or-plain envelope used for live events. Both files are deleted once the
 * server accepts the upload. An I/O error reading either file ends the run without posting, and a
 * rejected post leaves the files for a later upload.
 */
package com.qualatec.analytics.dao;

import android.content.Context;
import android.os.Environment;

import com.qualatec.analytics.QualaTecAgent;
import com.qualatec.analytics.common.AgentUtils;
import com.qualatec.analytics.common.Constants;
import com.qualatec.analytics.common.Encryptor;
import com.qualatec.analytics.common.HttpUtils;
import com.qualatec.analytics.objects.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CacheUploader extends Thread {
	/**
	 * Static, so each new uploader replaces the context used by any uploader still running.
	 */
	private static Context appContext;

	public CacheUploader(Context context) {
		appContext = context;
	}

	@Override
	public final void run() {
		try {

			JSONObject content = new JSONObject();
			StringBuffer contentBuffer = new StringBuffer();

			// This is the path CacheWriter writes when external storage is usable; if the file is
			// missing, content stays an empty object.
			File cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "mobclick_agent_cached_" + appContext.getPackageName());
			FileInputStream contentReader = null;

			if (cache.exists()) {				
				try {
					contentReader = new FileInputStream(cache);
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = contentReader.read(buf)) != -1) {
						contentBuffer.append(new String(buf, 0, len));						
					}
					
					content = new JSONObject(contentBuffer.toString());
				} catch (IOException e) {
					// nothing is sent, and the cache is kept for the next upload
					e.printStackTrace();
					return;
				} finally {
					if (contentReader != null) {
						contentReader.close();
					}
				}
			}
			// Private cache that CacheWriter uses when external storage is unavailable or not
			// writable.
			File f = new File(appContext.getFilesDir().toString() + "/" + appContext.getPackageName());
			if (f.exists()) {
				try {
					StringBuffer romBuffer = new StringBuffer();
					contentReader = new FileInputStream(f);
					byte[] buf = new byte[4096];
					int len = 0;
					while((len = contentReader.read(buf)) != -1) {
						romBuffer.append(new String(buf, 0, len));						
					}
					// merge the data cache into the sdcard cache if that one had content
					if (contentBuffer.length() != 0) {
						JSONObject datafromRom = new JSONObject(romBuffer.toString());
						Iterator<?> iterator1 = datafromRom.keys();
						// Only the first key is checked. When it is eventInfo, the private file's
						// events are appended to the external cache's eventInfo array in reverse
						// order, last one first; if content has no eventInfo array, getJSONArray
						// throws and nothing is posted.
						String key1 = iterator1.next().toString();
						if (key1.equals("eventInfo")){
							JSONArray tmp = content.getJSONArray("eventInfo");
							JSONArray now = datafromRom.getJSONArray("eventInfo");
							for (int i = now.length() - 1; i >= 0; i--){
								tmp.put(now.get(i));
							}
						}
					} else {
						// With no external content, the private file's object, header included,
						// becomes the whole upload.
						content = new JSONObject(romBuffer.toString());
					}
				} catch (IOException e) {
					
					e.printStackTrace();
					return;
				} finally {
					if (contentReader != null) {
						contentReader.close();
					}
				}
			}

			JSONObject postdata = new JSONObject();
			if(QualaTecAgent.isEncrypttype())
			{
				String encryptString="";
				encryptString= Encryptor.encrypt(content.toString());
				postdata.put("body", encryptString);
				postdata.put("encrypttype", true);
				AgentUtils.log("GetInfoFrom without encrypttype", postdata.toString());
			}else
			{
				postdata.put("encrypttype", false);
				postdata.put("body", content.toString());
				AgentUtils.log("GetInfoFrom encrypttype", postdata.toString());
			}
			
			// postRequest is used so the "0000" acceptance check happens inside HttpUtils and
			// arrives as ok.enabled.
			Status ok = HttpUtils.postRequest(appContext, Constants.uploadUrl, postdata.toString());
			
			// The files are removed only after the server accepted the merged upload, so a failed
			// post keeps them for the next run.
			if (ok.enabled) {
				File f1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "mobclick_agent_cached_" + appContext.getPackageName());
				File f2 = new File(appContext.getFilesDir().toString() + "/" + appContext.getPackageName());
				if (f1.exists()) {
					f1.delete();
					AgentUtils.log("Get info from Sdcard", "file is deleted");
				}
				if (f2.exists()) {
					if(f2.delete()) {
						AgentUtils.log("Get info from /data/", "file is deleted");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			AgentUtils.log("GEt Info From error", e.getMessage() + "");
		}

	}

}
