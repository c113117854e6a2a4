package com.qualatec.securitypay.bean;

import com.qualatec.securitypay.RequestType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 支付订单信息
 */
public final class PayOrder {
	public String serviceCode;
	public String channelId;
	public String payerMobile;
	public String orderNo;
	public String payAmount;
	public String payType;
	public String payTime;
	public String remark = "";
	public Date createdAt;
	public List contexts;
	public String checkUrl = "https://payment.example/PayMobilePbs/servlet/"
			+ RequestType.CHECK_PAY_PAYRECORDS_REQUEST;
	private List pendingRecords;

	/**
	 * Both lists start empty, never null, so resolveRecords can call size() without a check.
	 */
	public PayOrder() {
		this.pendingRecords = new ArrayList();
		this.contexts = new ArrayList();
	}

	/**
	 * 返回支付记录条目，并从首个支付通道填充其描述
	 */
	public final List resolveRecords() {
		// With no channel there is nothing to fill from, so the items go back unchanged.
		if (contexts.size() == 0) {
			return this.pendingRecords;
		}
		for (int i = 0; i < pendingRecords.size(); i++) {
			// Descriptions come only from the first channel in contexts; other channels are not
			// consulted.
			PayItem item = (PayItem) pendingRecords.get(i);
			PayInfo context = (PayInfo) ((PayChannel) contexts.get(0)).goodsInfo
					.get(item.recordId);
			// Items with no matching entry keep whatever desc they already had.
			if (context != null) {
				item.desc = context.status;
			}
		}
		return this.pendingRecords;
	}
}
