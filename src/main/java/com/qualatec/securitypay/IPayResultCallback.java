package com.qualatec.securitypay;

/**
 *  充值结果回调接口。请参考回调参数resultCode【Please refer to the param resultCode】
 */
public interface IPayResultCallback {
	/**
	 * onPayResultCallback(int resultCode)
	 *
	 * @param resultCode
	 *            结果码
	 */
	public abstract void onPayResultCallback(int resultCode);
}
