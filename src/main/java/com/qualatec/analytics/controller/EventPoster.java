/*
 * Sends one event to the upload URL at once only when the device is on Wi-Fi and the network is
 * available; otherwise it hands the event to AgentUtils.postReport to be cached. The event is
 * wrapped as {"eventInfo":[event],"header":common}, and when encryption is on, that JSON text is
 * encrypted into the body. A reply counts as accepted only if it contains "code":"0000", and any
 * other outcome also caches the event.
 */
package com.qualatec.analytics.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.qualatec.analytics.QualaTecAgent;
import com.qualatec.analytics.common.AgentUtils;
import com.qualatec.analytics.common.Constants;
import com.qualatec.analytics.common.Encryptor;
import com.qualatec.analytics.common.HttpUtils;
import com.qualatec.analytics.objects.LogEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventPoster {
	
	private static String uploadUrl = Constants.uploadUrl;

	/**
	 * Returns true only when the server accepted the event. Every false path caches the event
	 * through postReport, except a failure while building the event JSON itself, which only logs.
	 */
	public static boolean postEventInfo2(Handler mHandler, Context ctx, LogEvent eventInfo) {
  		try {
  			JSONObject eventJson = AgentUtils.buildEventJson(eventInfo);
			// Mobile data is never used for direct posting; off Wi-Fi the event is queued instead.
			if(ConnectivityManager.TYPE_WIFI != AgentUtils.getNetworkType(ctx) || !AgentUtils.isNetworkAvailable(ctx)){
				AgentUtils.postReport(mHandler, "eventInfo", eventJson, ctx);
				return false;
			}
			
			try {
	  			JSONObject eventContent=new JSONObject();
	  			JSONArray events = new JSONArray();
	  			events.put(0, eventJson);
	  			eventContent.put("eventInfo", events);
	  			eventContent.put("header",AgentUtils.buildCommonJson(ctx));
	  			
	  			JSONObject postCon=new JSONObject();
	  			// The encrypttype flag tells the server whether body holds ciphertext or plain
	  			// JSON text.
	  			if(QualaTecAgent.isEncrypttype())
	  			{
	  				postCon.put("body", Encryptor.encrypt(eventContent.toString()));
	  				postCon.put("encrypttype", true);
	  			}else
	  			{
	  				postCon.put("encrypttype", false);
	  				postCon.put("body", eventContent.toString());
	  			}
	            String response =  HttpUtils.postForResponse(ctx, uploadUrl, postCon.toString()); 
	            // postForResponse returns null on any error, which falls through to caching.
	            if(null != response && -1 != response.indexOf("\"code\":\"0000\"")){
	            	// this event is posted.
	            	return true;
	            }
	            // cache this event.
	            AgentUtils.postReport(mHandler, "eventInfo", eventJson, ctx);
	            return false;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("postEventInfo", String.valueOf(e.getMessage()));
				AgentUtils.log("QualaTecAgent", "fail to post eventContent: " + e.getMessage());
				AgentUtils.postReport(mHandler, "eventInfo", eventJson, ctx);
				return false;
			}
		} catch (Exception e) {
	  		AgentUtils.log("QualaTecAgent", "Exception occurred in postEventInfo()");
			e.printStackTrace();
		}
		
    	return false;  
    }
}
