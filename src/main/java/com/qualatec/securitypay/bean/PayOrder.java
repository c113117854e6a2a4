package com.qualatec.securitypay.bean;

import com.qualatec.securitypay.RequestType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 支付订单信息
 */
public final class PayOrder {
	public String companyName;
	public String applicationId;
	public String channelsId;
	public String merchantId;
	public String sdkVersion;
	public String gameName;
	public String servicePhone;
	public String remark = "";
	public Date createdAt;
	public List channels;
	public String checkUrl = "https://payment.example/PayMobilePbs/servlet/"
			+ RequestType.CHECK_PAY_PAYRECORDS_REQUEST;
	private List goods;

	/**
	 * Both lists start empty, never null, so resolveGoods can call size() without a check.
	 */
	public PayOrder() {
		this.goods = new ArrayList();
		this.channels = new ArrayList();
	}

	/**
	 * 返回商品条目，并从首个支付通道填充其描述
	 */
	public final List resolveGoods() {
		// With no channel there is nothing to fill from, so the items go back unchanged.
		if (channels.size() == 0) {
			return this.goods;
		}
		for (int i = 0; i < goods.size(); i++) {
			// Descriptions come only from the first channel in channels; other channels are not
			// consulted.
			PayItem item = (PayItem) goods.get(i);
			PayInfo info = (PayInfo) ((PayChannel) channels.get(0)).goodsInfo
					.get(item.goodsId);
			// Items with no matching entry keep whatever desc they already had.
			if (info != null) {
				item.desc = info.name;
			}
		}
		return this.goods;
	}
}
