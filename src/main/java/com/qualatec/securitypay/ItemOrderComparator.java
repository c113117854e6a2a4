package com.qualatec.securitypay;

import com.qualatec.securitypay.bean.PayChannelConfig;

import java.util.Comparator;

final class ItemOrderComparator implements Comparator<Object> {

	private PayProcessor processor;
	
	ItemOrderComparator (PayProcessor processor)
	{
		this.processor=processor;
	}
	
	@Override
	public final int compare(Object o1, Object o2) {
		PayChannelConfig one = (PayChannelConfig) processor.channels.get((String) o1);
		PayChannelConfig two = (PayChannelConfig) processor.channels.get((String) o2);
		return one.sortOrder>two.sortOrder?1:one.sortOrder<two.sortOrder?-1:0;
	}
}
