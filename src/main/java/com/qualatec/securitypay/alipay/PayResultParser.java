/*
 * Cuts the signed part and the signature out of a pay result string and verifies them with
 * PayNotifier.verifySign. It returns invalid input when a marker is missing, and otherwise
 * signature failed or succeeded.
 */
package com.qualatec.securitypay.alipay;

import com.qualatec.common.PayNotifier;

/**
 * 解析支付宝返回串并校验其 result 段的签名
 */
final class PayResultParser {
	static final int RESULT_INVALID_PARAM = 0;
	static final int RESULT_CHECK_SIGN_FAILED = 1;
	static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String content;

	PayResultParser(String content) {
		this.content = content;
	}

	/**
	 * result={...&sign_type="RSA"&sign="..."}：sign_type 之前的内容为被签名数据
	 */
	int checkSign() {
		int start = content.indexOf("result={");
		int typePos = content.indexOf("&sign_type=");
		// Searching from typePos finds the first "&sign=" after "&sign_type=". When typePos is -1
		// the search starts at 0, but the check below rejects that case.
		int signPos = content.indexOf("&sign=", typePos);
		if (start < 0 || typePos < 0 || signPos < 0) {
			return RESULT_INVALID_PARAM;
		}
		String signedData = content.substring(start + "result={".length(), typePos);
		// The signature runs up to the last '}' with quotes removed, so for "&sign=\"abc\"}" the
		// sign is abc.
		String sign = content.substring(signPos + "&sign=".length(), content.lastIndexOf('}')).replace("\"", "");
		return PayNotifier.verifySign(signedData, sign, "") ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}
}
