/*
 * Orders keys of processor.channelMap by the index of the bean PayChannel each key maps to,
 * ascending.
 */
package com.qualatec.securitypay;

import com.qualatec.securitypay.bean.PayChannel;

import java.util.Comparator;

final class ItemOrderComparator implements Comparator<Object> {

	private PayProcessor processor;
	
	ItemOrderComparator (PayProcessor processor)
	{
		this.processor=processor;
	}
	
	@Override
	public final int compare(Object o1, Object o2) {
		PayChannel one = (PayChannel) processor.channelMap.get(o1);
		PayChannel two = (PayChannel) processor.channelMap.get(o2);
		// Example: indices 2 and 5 give -1, so the first key sorts earlier; equal indices give 0.
		return one.index>two.index?1:one.index<two.index?-1:0;
	}
}
