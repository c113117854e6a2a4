/*
 * Shared analytics settings as public static writable fields, so whichever code assigns a field
 * last decides what every reader sees.
 */
package com.qualatec.analytics.common;

/**
 * 统计配置：appId、baseUrl、channelId 由 tw-analytics.xml 读入
 */
public final class Constants {
	public static boolean debug = false;
	public static String appId = "";
	public static String baseUrl = "";
	public static String channelId = "";
	public static String gameVersion = "";
	public static String uploadUrl = "http://analytics.example/agent/upload";
}
