package com.qualatec.securitypay.alipay;

import android.util.Base64;

/**
 * Base64 编解码
 */
final class ByteCodec {
	static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
