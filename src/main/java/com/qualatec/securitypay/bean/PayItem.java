package com.qualatec.securitypay.bean;

/**
 * One goods entry; desc is filled from channel info by PayOrder.
 */
public final class PayItem {
	public String goodsId;
	public String price;
	public String desc;
}
