package com.qualatec.securitypay.bean;

/**
 * One payment record entry; desc is filled from channel info by PayOrder.
 */
public final class PayItem {
	public String recordId;
	public String payStatus;
	public String desc;
}
