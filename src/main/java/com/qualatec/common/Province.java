/*
 * Province codes; UNKNOWN's "00" is the fallback when a server reply names no province.
 */
package com.qualatec.common;

/**
 * 省份，UNKNOWN 表示不限省份
 */
public enum Province {
	UNKNOWN("00");

	public final String code;

	private Province(String code) {
		this.code = code;
	}
}
