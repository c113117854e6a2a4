/*
 * Holds device identifiers and screen details in public static fields, which start as empty
 * strings until load copies in the six values returned by AgentUtils.getDeviceInfo.
 */
package com.qualatec.analytics.objects;

import android.content.Context;

/**
 * 设备信息
 */
public final class DeviceInfo {
	
	/**
	 * 设备imei
	 */
	public static String imei = "";
	
	/**
	 * 国际移动用户识别码
	 */
	public static String imsi = "";
	
	/**
	 * 手机SIM ID
	 */
	public static String iccid = "";
	
	/**
	 * 设备网卡地址
	 */
	public static String mac = "";
	
	/**
	 * 设备型号
	 */
	public static String model = "";
	
	/**
	 * 屏幕分辨率
	 */
	public static String screen = "";
	
	/**
	 * 读取设备信息
	 * @param context
	 */
	public static void load(Context context){
		// The array order is fixed: index 0 is imsi, 1 imei, 2 iccid, 3 mac, 4 model, 5 screen.
		String[] di = com.qualatec.analytics.common.AgentUtils.getDeviceInfo(context);
		imsi = di[0];
		imei = di[1];
		iccid = di[2];
		mac = di[3];
		model = di[4];
		screen = di[5];
	}
}
