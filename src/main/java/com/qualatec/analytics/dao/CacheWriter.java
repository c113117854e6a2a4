/*
 * Runs on its own thread to add an event object to a JSON cache file. It writes to the external
 * storage file when storage is mounted and the app holds WRITE_EXTERNAL_STORAGE, and to the
 * app-private file otherwise. For each key of the given object, its array is merged into the same
 * key of the stored object. A new file instead gets all the given arrays plus a header from
 * AgentUtils.buildCommonJson. CacheUploader reads and deletes these same files.
 */
package com.qualatec.analytics.dao;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.qualatec.analytics.common.AgentUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CacheWriter extends Thread
{	
   private Context appContext;
   /**
    * Each value must be a JSONArray; otherwise getJSONArray throws a JSONException and nothing is
    * written.
    */
   private JSONObject jsonObject; 	
   public CacheWriter(Context context, JSONObject content)
   {
   	this.jsonObject = content;
   	this.appContext=context;
   }
	
   @Override
   public final void run()
   {   	
   	super.run();
		try {

			Environment.getExternalStorageState();
			// SD存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& AgentUtils.hasPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				File f = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ "mobclick_agent_cached" 
						+ "_" + appContext.getPackageName());
				// A missing file is created empty so the read below does not fail.
				if (f.exists()) {
				
                  AgentUtils.log("path", f.getAbsolutePath());
				} else {
					f.createNewFile();
					 AgentUtils.log("path", "No path");
				}			

				FileInputStream in = new FileInputStream(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/" +"mobclick_agent_cached" + "_" + appContext.getPackageName());
				byte[] buffer = new byte[4096];

				StringBuffer sb = new StringBuffer();

				int i = 0;
				while ((i = in.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, i));
				}			
				in.close();

				// A non-empty file must hold a JSON object; otherwise parsing throws and this
				// event is not written.
				if (sb.length() != 0) {
					JSONObject datasdcard = new JSONObject(sb.toString());
					Iterator<?> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();						
						// For a key already in the file, only the first element of now is
						// appended; for a new key, the whole array is stored.
						JSONArray now = jsonObject.getJSONArray(key);
						if (datasdcard.has(key)) {
							JSONArray tmp = datasdcard.getJSONArray(key);		
							
							AgentUtils.log("SaveInfo", String.valueOf(now));
							
							// Keeps the cache bounded. For example, with 51 stored entries flag is
							// 51 - 50 + 5 = 6, so indexes 6 to 50 (45 entries) are kept and the
							// new event makes 46.
							if (tmp.length() > 50) {
								List<Object> temp1 = new ArrayList<Object>();
								int flag = tmp.length() - 50 + 5;
								for (int i1 = flag; i1 < tmp.length(); i1++) {
									temp1.add(tmp.get(i1));
								}
								// The old array is replaced by a new one built from the kept
								// entries plus the new event.
								datasdcard.remove(key);
								temp1.add(now.get(0));
								JSONArray tempArray = new JSONArray(temp1);
								datasdcard.put(key, tempArray);
							} else {
								tmp.put(now.get(0));
							}
						} else {
							datasdcard.put(key, jsonObject.getJSONArray(key));
							 AgentUtils.log("SaveInfo", "jsonobject" + datasdcard);
						}
					}
					AgentUtils.log("SaveInfo into exist file in /sdcard/", datasdcard.toString());
					// Opened with append false, so the merged object replaces the whole file.
					FileOutputStream fout = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + "mobclick_agent_cached" + "_" + appContext.getPackageName(), false);
					fout.write(datasdcard.toString().getBytes());
					fout.flush();
					fout.close();
				} else {
					Iterator<?> iterator = jsonObject.keys();
					JSONObject newjson = new JSONObject();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						newjson.put(key, jsonObject.getJSONArray(key));
					}	
					// Only a newly started file gets a header; later merges touch only the keys of
					// the event object.
					newjson.put("header", AgentUtils.buildCommonJson(appContext));
					AgentUtils.log("SaveInfo into new file in /sdcard/", newjson.toString());
					FileOutputStream fout = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + "mobclick_agent_cached" + "_" + appContext.getPackageName(), false);
					fout.write(newjson.toString().getBytes());
					fout.flush();
					fout.close();
				}
			} 
			// SD不可用或无写权限
			else {
				// Private fallback file in the app's files directory, at the same path
				// CacheUploader reads.
				File f = new File(appContext.getFilesDir().toString()
						+ "/" + appContext.getPackageName());
				if (f.exists()) {
					 AgentUtils.log("path", f.getAbsolutePath());
				} else {
					f.createNewFile();
				}

				FileInputStream in = new FileInputStream(appContext.getFilesDir()
						.toString()
						+ "/" + appContext.getPackageName());
				StringBuffer sb = new StringBuffer();
				byte[] buffer = new byte[4096];
				int i = 0;
				while ((i = in.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, i));
				}
				in.close();

				if (sb.toString().length() != 0) {
					 AgentUtils.log("Saveinfo of newevent", jsonObject.toString());
					JSONObject datafromRom = new JSONObject(sb.toString());
					Iterator<?> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
					String key = iterator.next().toString();	
					JSONArray now = jsonObject.getJSONArray(key);
					if (datafromRom.has(key)) {
					JSONArray tmp = datafromRom.getJSONArray(key);
					Log.e("exist jsonarray", String.valueOf(tmp));
					AgentUtils.log("SaveInfo", String.valueOf(now));
					// Applies the same 50-entry trim as the external branch, keeping the newest 45
					// before adding the new event.
					if (tmp.length() > 50) {
					List<Object> temp1 = new ArrayList<Object>();
					int flag = tmp.length() - 50 + 5;
					for (int i1 = flag; i1 < tmp.length(); i1++) {
					temp1.add(tmp.get(i1));
					}
					datafromRom.remove(key);
					temp1.add(now.get(0));
					JSONArray tempArray = new JSONArray(temp1);
					datafromRom.put(key, tempArray);
					} else {								
						tmp.put(now.get(0));
					}	
					AgentUtils.log("Save info new event",datafromRom.toString());
					} else {
						datafromRom.put(key, jsonObject.getJSONArray(key));
						AgentUtils.log("SaveInfo", "jsonobject" + datafromRom);
					}
					}	
					AgentUtils.log("SaveInfo  into file exist in /data/", datafromRom.toString());
					FileOutputStream fout = new FileOutputStream(appContext
							.getFilesDir().toString()
							+ "/" + appContext.getPackageName(), false);
					fout.write(datafromRom.toString().getBytes());
					fout.flush();
					fout.close();

				} else {
					Iterator<?> iterator = jsonObject.keys();
					JSONObject newjson = new JSONObject();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();						
						newjson.put(key, jsonObject.getJSONArray(key));
					}
					AgentUtils.log("SaveInfo  into new file in /data/", newjson.toString());
					newjson.put("header",AgentUtils.buildCommonJson(appContext));
					// MODE_APPEND writes to the same files-directory file; that file is empty
					// here, so appending leaves just this object.
					FileOutputStream fout = appContext.openFileOutput(
							appContext.getPackageName(),  Context.MODE_APPEND);
					fout.write(newjson.toString().getBytes());
					fout.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

   }

}
