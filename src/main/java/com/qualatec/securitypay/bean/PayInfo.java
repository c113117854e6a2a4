/*
 * Holds one goods entry of a channel. readChannel fills every field, defaulting goodsNum to "1"
 * and isRepeat to "true".
 */
package com.qualatec.securitypay.bean;

/**
 * 支付通道中一个商品的计费信息
 */
public final class PayInfo {
	public String goodsId;
	public String name;
	public String price;
	public String goodsNum;
	public String isRepeat;
	public String mmPayCode;
	public String cmccCode;
	public String cuccCode;
	public String feeCode;
	public String tip;
	public String okInfo;
	public String goodsSubId;
}
