/*
 * Integer codes for payment callbacks. SecurityPay reports every failure it detects itself with
 * PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT, telling cases apart only by message text; notifyCallback
 * forwards whatever code its caller gives.
 */
package com.qualatec.securitypay;

/**
 * Constants only. Result codes are 0 for success, 1000 to 1030 for ordering, billing and setup
 * failures, and 2000 for a user cancel; the order-status codes 1, 3, 4, 5, 11 and -1 overlap none
 * of them, so a value identifies its group on its own.
 */
public class ReturnCode {
	// 错误通知编码
	/**
	 * 下单成功
	 */
	public final static int 	PAY_MSG_SUCCESS 							= 0; 
	/**
	 * 下单失败
	 */
	public final static int 	PAY_MSG_FAILURE 							= 1000;
	/**
	 * 商品信息无效
	 */
	public final static int 	PAY_MSG_FAILURE_INVALIDGOOD 				= 1001; 
	/**
	 * 缺少支付信息
	 */
	public final static int 	PAY_MSG_FAILURE_NOPAYINFO 					= 1002; 
	/**
	 * 没有支付方式
	 */
	public final static int 	PAY_MSG_FAILURE_NOPAYMETHOD 				= 1003; 
	/**
	 * 支付设置失败
	 */
	public final static int 	PAY_MSG_PAYSETTINGS_FAILURE 				= 1004; 
	/**
	 * 没有初始化
	 */
	public final static int 	PAY_MSG_PAYSETTINGS_FAILURE_NOTINIT 		= 1005; 
	/**
	 * 支付宝支付校验签名失败
	 */
	public final static int 	PAY_MSG_ALIPAY_CHECKSIGN_FAILURE 			= 1006; 
	/**
	 * 支付宝商户号不存在
	 */
	public final static int 	PAY_MSG_ALIPAY_FAILURE_SPNOTEXIST 			= 1007; 
	/**
	 * 订单疑是重复交易
	 */
	public final static int 	PAY_MSG_ISREPEAT 							= 1008; 
	/**
	 * 1009 lies inside the failure block, between the repeat-trade code 1008 and the billing-code
	 * errors starting at 1010.
	 */
	public final static int 	PAY_MSG_BILL_NOORDER 						= 1009;
	/**
	 * 计费代码无效
	 */
	public final static int 	PAY_MSG_BILL_PAYCODE_ERR 					= 1010; 
	/**
	 * 该商品不存在计费点编码
	 */
	public final static int 	PAY_MSG_BILL_PAYCODE_NULL 					= 1011; 
	/**
	 * 签名无效
	 */
	public final static int 	PAY_MSG_BILL_INVALID_SIGN 					= 1012; 
	/**
	 * 非法短信
	 */
	public final static int 	PAY_MSG_BILL_SMS_ERR 						= 1013;
	/**
	 * 解析错误
	 */
	public final static int 	PAY_MSG_JSON_ERROR 							= 1014; 
	/**
	 * 错误的金额信息
	 */
	public final static int 	PAY_MSG_FEEINFO_ERROR 						= 1015; 
	/**
	 * 错误的应用ID/商户号
	 */
	public final static int 	PAY_MSG_APPINFO_ERROR 						= 1016;
	/**
	 * 应用校验签名错误
	 */
	public final static int 	PAY_MSG_APP_CHECKSIGN_ERROR 				= 1017;
	/**
	 * 下单失败 错误的费用名
	 */
	public final static int 	PAY_MSG_FEENAME_ERROR 						= 1018; 
	/**
	 * 下单失败 不合法的渠道标示
	 */
	public final static int 	PAY_MSG_CHANELID_ERROR 						= 1019; 
	/**
	 * 电信支付初始化错误
	 */
	public final static int 	PAY_MSG_CTPAYINIT_ERROR 					= 1020; 
	/**
	 * 错误的计费点编码
	 */
	public final static int 	PAY_MSG_SERVICE_CODE_ERROR 					= 1021; 
	/**
	 * 参数错误
	 */
	public final static int 	PAY_MSG_PARAM_ERROR 						= 1022;
	/**
	 * 调用过快
	 */
	public final static int 	PAY_MSG_METHOD_TOO_FAST_ERROR 				= 1023; 
	/**
	 * 发送移动计费点短信错误
	 */
	public final static int 	PAY_MSG_SEND_MESSAGE_ERROR 					= 1024;
	/**
	 * 计费信息初始化错误
	 */
	public final static int 	PAY_MSG_PURCHASE_INIT_ERROR 				= 1025; 
	/**
	 * 支付超时
	 */
	public final static int 	PAY_MSG_TIME_OUT 							= 1026; 
	/**
	 * SIM卡状态错误
	 */
	public final static int 	PAY_MSG_SIMCARD_ERROR 						= 1027; 
	/**
	 * 数字格式不正确
	 */
	public final static int 	PAY_MSG_NUMBERFORMAT_ERROR 					= 1028; 
	/**
	 * 调用电信计费错误
	 */
	public final static int 	PAY_MSG_CTCC_INVOKE_ERROR 					= 1029;
	/**
	 * 1030 ends the contiguous failure block; the cancel code and the order statuses after it all
	 * lie outside 1000 to 1030, so a range check on that block picks out failures only.
	 */
	public final static int 	PAY_MSG_UNCORRECT_BUILD_ERROR 				= 1030; 
	/**
	 * 点击取消按钮
	 */
	public final static int 	PAY_MSG_CANCEL 								= 2000; 
	/**
	 * 请求
	 */
	public final static int 	PAY_MSG_STATUS_REQUEST 						= 1; 
	/**
	 * 支付失败
	 */
	public final static int 	PAY_MSG_STATUS_PAYFAILED 					= 11;
	/**
	 * 支付成功
	 */
	public final static int 	PAY_MSG_STATUS_SUCCESS 						= 3; 
	/**
	 * 已退款
	 */
	public final static int 	PAY_MSG_STATUS_REFUND_SUCCESS 				= 5; 
	/**
	 * 等待退款
	 */
	public final static int 	PAY_MSG_STATUS_REFUNDING 					= 4; 
	/**
	 * 查询失败
	 */
	public final static int 	PAY_MSG_STATUS_QUERY_FAILED 				= -1; 

	
}
