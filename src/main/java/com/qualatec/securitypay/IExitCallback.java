package com.qualatec.securitypay;

/**
 * 游戏退出购买中心时回调接口。
 */
public interface IExitCallback {

	/**
	 * 取消退出时的回调。On cancelling exit
	 */
	public abstract void onCancelExit();

	/**
	 * 确认退出时回调。 On confirming exit
	 */
	public abstract void onConfirmExit();
}
