/*
 * Maps each of three carriers to the two-digit code that PayNotifier.getSimOperator returns.
 */
package com.qualatec.common;

/**
 * 运营商
 */
public enum Operator {
	CHINAMOBILE("01"),
	CHINAUNICOM("02"),
	CHINATELECOM("03");

	public final String code;

	private Operator(String code) {
		this.code = code;
	}
}
