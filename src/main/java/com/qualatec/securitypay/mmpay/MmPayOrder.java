package com.qualatec.securitypay.mmpay;

/**
 * Holds the product fields; only productCode is read by MmBillingListener.
 */
public final class MmPayOrder {
	public String productId = null;
	public String productName = null;
	public String productCode = null;
}
