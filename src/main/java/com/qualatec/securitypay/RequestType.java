/*
 * Server request names; toString returns the name, which SecurityPay.queryPayResult appends to its
 * servlet path to build the request address.
 */
package com.qualatec.securitypay;

public enum RequestType {
	CREATE_PAY_MESSAGE_REQUEST ("CreatePayMessageRequest"), /* 创建支付信息请求 */
	PAY_RESULT_TERMINAL ("PayResultTerminal"),
	CHECK_PAY_SETTING_REQUEST ("getPayParams"),
	CHECK_PAY_PAYRECORDS_REQUEST ("SyncPaymentRecord"),
	QUERY_PAY_MESSAGE_REQUEST ("QueryPayMessageRequest"),  /* 查询支付订单 */
	CHECK_PAY_SETTING_REQUEST_SIGN ("getPayParamsSign");
	
	private final String value;
	
	private RequestType (String value)
	{ 
		this.value = value;
	}
	
	@Override
	public final String toString()
	{
		return this.value;
	}
	
}
