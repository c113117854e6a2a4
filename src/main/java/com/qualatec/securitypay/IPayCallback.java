package com.qualatec.securitypay;

/**
 * 充值业务回调接口。请参考回调参数resultCode【Please refer to the param resultCode】
 */
public interface IPayCallback {
	/**
	 * onPayCallback(int resultCode, String orderId, String message)
	 *
	 * @param resultCode
	 *            结果码
	 * @param orderId
	 *            交易订单号
	 * @param message
	 *            详细结果备注
	 */
	public abstract void onPayCallback(int resultCode, String orderId, String message);
}
