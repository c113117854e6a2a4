package com.qualatec.securitypay;

import android.app.Activity;

import com.qualatec.securitypay.bean.PayOrder;

/**
 * 缓存
 */
public class PaySettings {
	private static PaySettings instance;
	public boolean debugEnabled;
	boolean initialized;
	public Activity currentActivity;
	public PayOrder merchantInfo;
	String userId;
	String sessionKey;
	String operationCode;
	
	private PaySettings() {
		initialized = false;
		debugEnabled = false;
	}
	
	public static PaySettings getInstance() {   
		if (instance == null) {   
			synchronized (PaySettings.class) {   
				if (instance == null) {   
					instance = new PaySettings();   
				}   
			}   
		}   
		return instance;   
	}   
	
	public final String getSessionKey() {
		if(sessionKey==null)
			return "";
		return sessionKey;
	}
	public final String getUserId()
	{		
		if(userId==null)
			return "";
		return userId;
	}
	public final String getOperationCode () {
		if(operationCode==null)
			return "";
		return operationCode;	
	}
	
}
