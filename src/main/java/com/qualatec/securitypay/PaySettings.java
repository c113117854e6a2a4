/*
 * Process-wide singleton holding payment state: the initialized flag SecurityPay checks before
 * paying or listing goods, the merchant PayOrder, the activity of the latest pay call, and three
 * strings whose getters return "" for null.
 */
package com.qualatec.securitypay;

import android.app.Activity;

import com.qualatec.securitypay.bean.PayOrder;

/**
 * 缓存
 */
public class PaySettings {
	private static PaySettings instance;
	public boolean mmInitialized;
	boolean initialized;
	public Activity currentActivity;
	public PayOrder merchantInfo;
	String provinceCode;
	String iccid;
	String operationCode;
	
	private PaySettings() {
		initialized = false;
		mmInitialized = false;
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
	
	public final String getIccid() {
		if(iccid==null)
			return "";
		return iccid;
	}
	public final String getProvinceCode()
	{		
		if(provinceCode==null)
			return "";
		return provinceCode;
	}
	/**
	 * Example: with operationCode unset, queryPayResult sends "op" as an empty string rather than
	 * dropping the key.
	 */
	public final String getOperationCode () {
		if(operationCode==null)
			return "";
		return operationCode;	
	}
	
}
