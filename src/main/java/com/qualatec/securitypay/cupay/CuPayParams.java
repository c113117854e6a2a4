/*
 * Plain holder of string pay parameters with no defaults, so any field left unset stays null.
 */
package com.qualatec.securitypay.cupay;

/**
 * 联动优势宽带支付参数
 */
public final class CuPayParams {
	public String softCode;
	public String softKey;
	public String servicePhone;
	public String costMoney;
	public String company;
	public String goodName;
	public String gameName;
	public String goodSubId;
}
