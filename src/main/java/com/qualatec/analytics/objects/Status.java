package com.qualatec.analytics.objects;

/**
 * 状态
 */
public final class Status {
	
	/**
	 * 是否可以使用
	 */
	public boolean enabled;
	
	/**
	 * 描述字符串
	 */
	public String message = "";
}
