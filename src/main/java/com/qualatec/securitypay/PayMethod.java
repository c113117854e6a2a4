/*
 * Payment methods that SecurityPay chooses and passes to PayProcessor.pay.
 */
package com.qualatec.securitypay;

public enum PayMethod
{
	ALIPAY,
	PHONEPAY,
	CTCC,
	CUCC,
	CMCC,
	MM,
	CMCARTOON,
	CUBROADBAND;
}
