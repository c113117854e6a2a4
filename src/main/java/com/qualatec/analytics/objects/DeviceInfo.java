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
	 * 设备标识
	 */
	public static String deviceId = "";
	
	/**
	 * 设备型号
	 */
	public static String model = "";
	
	/**
	 * 设备操作系统版本
	 */
	public static String osVersion = "";
	
	/**
	 * 设备网卡地址
	 */
	public static String macAddress = "";
	
	/**
	 * 应用版本
	 */
	public static String appVersion = "";
	
	/**
	 * 读取设备信息
	 * @param context
	 */
	public static void load(Context context){
		String[] di = com.qualatec.analytics.common.AgentUtils.getDeviceInfo(context);
		deviceId = di[0];
		imei = di[1];
		model = di[2];
		osVersion = di[3];
		macAddress = di[4];
		appVersion = di[5];
	}
}
