/*
 * Holds one pay channel from the settings reply. InitPayService.readChannel fills every field
 * except index, and goodsInfo maps goodsId strings to PayInfo.
 */
package com.qualatec.securitypay.bean;

import java.util.HashMap;

/**
 * 支付通道配置，goodsInfo 按商品编码存放 PayInfo
 */
public final class PayChannel {
	public String id;
	public int index;
	public String name;
	public String operatorCode;
	public String provinceCodes;
	public String currencyUnit;
	public String appId;
	public String appKey;
	public String cpId;
	public String cpCode;
	public String softCode;
	public String softKey;
	public HashMap goodsInfo = new HashMap();
}
