package com.qualatec.securitypay.mmpay;

/**
 * Holds the MM app and pay code; only payCode is read by MmBillingListener.
 */
public final class MmPayOrder {
	public String appId = null;
	public String appKey = null;
	public String payCode = null;
}
