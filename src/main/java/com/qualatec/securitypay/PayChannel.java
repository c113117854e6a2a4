/*
 * Fixed channel codes; toString returns a constant's code, and fromValue finds the constant by
 * scanning values() in order.
 */
package com.qualatec.securitypay;

public enum PayChannel
{
	ALIPAY("100000"),
	MMPAY("100001"),
	CMPAY("100002"),
	CUPAY("100003"),
	CTPAY("100004"),
	CMCARTOONPAY("100005"),
	CUPHONEPAY("100006");

	private final String value;

	private PayChannel(String value)
	{
		this.value = value;
	}

	@Override
	public final String toString()
	{
		return this.value;
	}

	/**
	 * Throws IllegalArgumentException for null or any unmatched code; for example "100001" returns
	 * MMPAY.
	 */
	public static PayChannel fromValue(String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException();
		}
		for (PayChannel message : values())
		{
			if (message.toString().equals(value))
				return message;
		}
		throw new IllegalArgumentException();
	}
	
}
